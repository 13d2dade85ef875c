/*
 * Builds a two-level list, for an ExpandableListView, of every time zone ID the Java runtime
 * reports, grouped by the text before the first slash. The constructor does all the grouping and
 * sorting once. The adapter callbacks then read the groups, the per-group zone lists and a lookup
 * from zone ID to group and child position. Row views are bound through data binding objects
 * stored as view tags, and the child row marks the zone whose ID equals the selected ID. Offset
 * and current-time text for each zone are computed on first request and then cached.
 */
package com.belretec.activity.settings.preferences;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.belretec.activity.databinding.ListItemTimeZoneBinding;
import com.belretec.activity.databinding.ListItemTimeZoneGroupBinding;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.time.CanonicalTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class ExpandableTimeZoneListAdapter extends BaseExpandableListAdapter {

    private LayoutInflater _inflater;
    /**
     * The three patterns split an ID into one, two or three slash-separated parts; the anchors
     * make find behave as a whole-string match.
     */
    private static final Pattern SINGLE = Pattern.compile("^[^/]*$");
    private static final Pattern DOUBLE = Pattern.compile("^([^/]*)/([^/]*)$");
    private static final Pattern TRIPLE = Pattern.compile("^([^/]*)/([^/]*)/([^/]*)$");

    private final List<GroupInfo> _groups = new ArrayList<>();
    /**
     * Parallel to _groups: entry i holds the sorted zones of group i.
     */
    private final List<List<ZoneInfo>> _itemGroups = new ArrayList<>();
    /**
     * Maps each zone ID to its group and child position, so a selection can be located by ID
     * without a search; unknown IDs give null from getZoneIndexes.
     */
    private final Map<String,Indexes> _indexMap = new HashMap<>();
    private final String _otherGroupName = "Other";
    private String _selectedZoneId;
    private final Formatter _formatter;

    public ExpandableTimeZoneListAdapter(Formatter formatter) {
        _formatter = formatter;
        initData();
    }

    public Indexes getZoneIndexes(String zoneId) {
        return !_indexMap.containsKey(zoneId) ? null : _indexMap.get(zoneId);
    }

    public String getSelectedZoneId() {
        return _selectedZoneId;
    }

    /**
     * Only stores the ID; rows show it the next time getChildView binds them.
     */
    public void setSelectedZoneId(String timeZoneId) {
        _selectedZoneId = timeZoneId;
    }

    @Override
    public int getGroupCount() {
        return _groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return _itemGroups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return _groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return _itemGroups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // IDs are plain positions. They are stable because the lists are built only in the
        // constructor and never change afterwards.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if(convertView == null) {
            ListItemTimeZoneGroupBinding binding =
                    ListItemTimeZoneGroupBinding.inflate(getInflater(parent.getContext()), parent, false);
            convertView = binding.getRoot();
            convertView.setTag(binding);
        }
        // Recycled views carry their binding as the tag, so rebinding needs no inflate or view
        // lookup.
        ListItemTimeZoneGroupBinding binding = (ListItemTimeZoneGroupBinding) convertView.getTag();
        binding.setGroupInfo((GroupInfo) getGroup(groupPosition));
        return convertView;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if(convertView == null) {
            ListItemTimeZoneBinding binding = ListItemTimeZoneBinding.inflate(getInflater(parent.getContext()), parent, false);
            convertView = binding.getRoot();
            convertView.setTag(binding);
        }
        ListItemTimeZoneBinding binding = (ListItemTimeZoneBinding) convertView.getTag();
        ZoneInfo zoneInfo = (ZoneInfo) getChild(groupPosition, childPosition);
        binding.setZoneInfo(zoneInfo);
        // Objects.equals lets a null selection mark no row.
        binding.selectionIcon.setSelected(Objects.equals(zoneInfo.getTimeZone().getID(), _selectedZoneId));
        return convertView;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The inflater is taken from the first parent's context and reused for all later rows.
     */
    private LayoutInflater getInflater(final Context context) {
        if(_inflater == null) {
            _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return _inflater;
    }

    private void initData() {

        // Zones are first bucketed by group name; then the groups are sorted in natural String
        // order and each group's zones by display name.
        final String[] zoneIds = java.util.TimeZone.getAvailableIDs();
        Map<String,List<ZoneInfo>> namedZones = new HashMap<>();
        for (String id : zoneIds) {
            ZoneInfo zoneInfo = createZoneInfo(id);
            if(!namedZones.containsKey(zoneInfo.getGroupName())) {
                namedZones.put(zoneInfo.getGroupName(), new ArrayList<ZoneInfo>());
            }
            namedZones.get(zoneInfo.getGroupName()).add(zoneInfo);
        }

        // order and load the groups
        List<String> groupNames = new ArrayList<>(namedZones.keySet());
        Collections.sort(groupNames);
        _itemGroups.clear();
        _groups.clear();
        for(String groupName : groupNames) {
            Timber.i("Group: %s", groupName);
            List<ZoneInfo> groupData = namedZones.get(groupName);
            Collections.sort(groupData, new Comparator<ZoneInfo>() {
                @Override
                public int compare(ZoneInfo o1, ZoneInfo o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
            _itemGroups.add(groupData);
            _groups.add(new GroupInfo(groupName));
            // store the indexes for fast lookup on selection
            int groupIndex = _groups.size()-1;
            for(int i=0; i<groupData.size(); i++) {
                _indexMap.put(groupData.get(i).getTimeZone().getID(),
                        new Indexes(groupIndex, i));
            }
        }
    }

    /**
     * Example splits: "America/Argentina/Buenos_Aires" gives the name "Buenos_Aires, Argentina" in
     * group "America", and "America/New_York" gives "New York" in "America". An ID with no slash,
     * or with more than two, keeps its full ID as the name in the "Other" group. Only the two-part
     * form replaces underscores.
     */
    private ZoneInfo createZoneInfo(String id) {

        final Matcher triMatcher = TRIPLE.matcher(id);

        ZoneInfo zoneInfo = null;
        final TimeZone timeZone = TimeZone.getTimeZone(id);
        if(triMatcher.find()) {
            zoneInfo = new ZoneInfo(timeZone,
                    triMatcher.group(3) + ", " + triMatcher.group(2),
                    triMatcher.group(1), _formatter);
        } else {
            final Matcher dblMatcher = DOUBLE.matcher(id);
            if(dblMatcher.find()) {
                zoneInfo = new ZoneInfo(timeZone,
                        cleanName(dblMatcher.group(2)),
                        dblMatcher.group(1), _formatter);
            } else {
                zoneInfo = new ZoneInfo(timeZone, id, _otherGroupName, _formatter);
            }
        }
        return zoneInfo;
    }

    private String cleanName(final String value) {
        return value.replace('_', ' ');
    }

    /**
     * Immutable pair of group and child positions returned by getZoneIndexes.
     */
    public static final class Indexes {
        private final int _group;
        private final int _child;
        public Indexes(int group, int child) {
            _group = group;
            _child = child;
        }
        public int getGroup() {
            return _group;
        }
        public int getChild() {
            return _child;
        }
    }
    public static final class ZoneInfo {

        private final TimeZone _timeZone;
        private final String _name;
        private final String _groupName;
        private final Formatter _formatter;
        private String _offsetTime;
        private CharSequence _currentTime;

        public ZoneInfo(TimeZone timeZone, String name, String groupName, Formatter formatter) {
            _timeZone = timeZone;
            _name = name;
            _groupName = groupName;
            _formatter = formatter;
        }

        public TimeZone getTimeZone() {
            return _timeZone;
        }

        public String getName() {
            return _name;
        }

        public String getGroupName() {
            return _groupName;
        }

        /**
         * Cached after the first call, so the text reflects the offset at that moment. Example: an
         * offset of 19800000 ms gives 5 hours and 30 minutes and the text "UTC +5:30". Negative
         * minutes are flipped, so -19800000 gives "UTC -5:30".
         */
        public String getOffsetTime() {
            if(_offsetTime == null) {
                long offset = _timeZone.getOffset(System.currentTimeMillis());
                int min = (int) ((offset / (DateUtils.MINUTE_IN_MILLIS)) % 60);
                if (offset < 0) {
                    min = -min;
                }
                _offsetTime = String.format("UTC %1$+d:%2$02d", offset / DateUtils.HOUR_IN_MILLIS, min);
            }
            return _offsetTime;
        }

        /**
         * Also computed once, so the time shown is the time of first request rather than a live
         * clock.
         */
        public CharSequence getCurrentTime() {
            if(_currentTime == null) {
                _currentTime = _formatter.timeOfDay(CanonicalTime.createInstance(System.currentTimeMillis(), _timeZone));
            }
            return _currentTime;
        }
    }

    public static final class GroupInfo {
        private final String _name;
        GroupInfo(String name) {
            _name = name;
        }
        public String getName() {
            return _name;
        }
    }
}
