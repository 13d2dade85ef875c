/*
 * A vertical list of appointments in which the user can switch each alarm on or off and pick its
 * lead time, while the Appointment objects stay unchanged. setData wraps each Appointment in an
 * ItemWrapper that copies its excluded flag and alarm minutes. Clicks and the popup menu edit only
 * that wrapper, redraw the row and notify the optional OnItemChangedListener. getData later
 * compares each wrapper with its appointment and builds new Appointment copies that carry the
 * edits. Every constructor runs init, which creates the adapter that setData and setAllDisabled
 * rely on.
 */
package com.belretec.activity.widgets;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.R;
import com.belretec.activity.data.objects.Appointment;
import com.belretec.activity.databinding.ListItemAppointmentDetailBinding;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AppointmentRecyclerView extends RecyclerView {

  private static final String LOG_TAG = AppointmentRecyclerView.class.getSimpleName();

  /**
   * Read once in init and handed to every row binding when its holder is created.
   */
  private Formatter _formatter;
  private ThisAdapter _adapter;
  /**
   * May stay null; every caller checks it before use.
   */
  private OnItemChangedListener _itemChangedListener;

  public AppointmentRecyclerView(Context context) {
    super(context);
    init(context, null);
  }

  public AppointmentRecyclerView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public AppointmentRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  /**
   * The collection must not be null, because its size is logged before it is wrapped.
   */
  public void setData(Collection<Appointment> list) {
    Log.i(LOG_TAG, "setData, num=" + list.size());
    _adapter.setData(list);
  }

  /**
   * Returns null only while no adapter exists. When all is false, only rows that were edited or
   * are not yet stored are returned.
   */
  public List<Appointment> getData(boolean all) {
    return (_adapter != null) ? _adapter.getData(all) : null;
  }

  /**
   * The position must lie in 0 to count-1, or the list lookup throws IndexOutOfBoundsException.
   */
  public Appointment getItem(int position) {
    return ((ThisAdapter) getAdapter()).getItem(position).getAppointment();
  }

  public void setOnItemChangedListener(OnItemChangedListener listener) {
    _itemChangedListener = listener;
  }

  /**
   * Changes only the wrapper flags and notifies neither the adapter nor the listener, so visible
   * rows show the new state when they are next bound.
   */
  public void setAllDisabled(boolean disabled) {
    for (int i = 0; i < _adapter.getItemCount(); i++) {
      ItemWrapper wrapper = _adapter.getItem(i);
      if (wrapper != null) {
        wrapper.setDisabled(disabled);
      }
    }
  }

  protected void init(Context context, AttributeSet attrs) {
    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    setLayoutManager(layoutManager);
    _adapter = new ThisAdapter();
    // Fetched before setAdapter, so it is set before any AppointmentHolder constructor reads
    // _formatter.
    _formatter = FormatManager.getInstance().getFormatter(context, isInEditMode());
    setAdapter(_adapter);
  }

  private class ThisAdapter extends RecyclerView.Adapter<AppointmentHolder> {

    private final List<ItemWrapper> _dataList = new ArrayList<>();

    @Override
    public AppointmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(AppointmentRecyclerView.this.getContext());
      return new AppointmentHolder(ListItemAppointmentDetailBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(AppointmentHolder holder, int position) {
      holder.setWrapper(getItem(position));
    }

    @Override
    public int getItemCount() {
      return _dataList.size();
    }

    public ItemWrapper getItem(int position) {
      return _dataList.get(position);
    }

    /**
     * Builds fresh wrappers from the appointments' stored values, so edits made to the previous
     * data and not yet taken by getData are dropped.
     */
    public void setData(Collection<Appointment> data) {
      List<ItemWrapper> list = new ArrayList<>();
      for (Appointment a : data) {
        list.add(new ItemWrapper(a));
      }
      _dataList.clear();
      _dataList.addAll(list);
      notifyDataSetChanged();
    }

    public List<Appointment> getData(boolean all) {
      List<Appointment> results = new ArrayList<>();
      for (ItemWrapper w : _dataList) {
        Appointment a = w.getAppointment();
        // Skips a stored row whose wrapper still matches it. For example, a stored appointment
        // with alarm 15 that the user moves to 30 fails the minutes test and is returned. A row
        // toggled off and on again matches once more and is skipped.
        if (!all && a.isPersisted() && w.isDisabled() == a.isExcluded() && w.getAlarmMinutes() == a.getAlarmMinutes()) {
          continue;
        }
        // One new Appointment per included row (every row when all is true, otherwise only changed
        // or not yet stored rows), carrying the wrapper's alarm minutes and its disabled flag as
        // excluded.
        results.add(new Appointment.Builder(a)
                .setAlarmMinutes(w.getAlarmMinutes()).setExcluded(w.isDisabled()).build());
      }
      Log.i(LOG_TAG, "Num dirty appointments found=" + results.size());
      return results;
    }
  }

  public class AppointmentHolder extends RecyclerView.ViewHolder {

    private final ListItemAppointmentDetailBinding _binding;
    private ItemWrapper _wrapper;

    AppointmentHolder(ListItemAppointmentDetailBinding binding) {
      super(binding.getRoot());
      _binding = binding;
      // The holder and the shared formatter are set on the binding once; setWrapper only swaps the
      // item.
      _binding.setHolder(this);
      _binding.setFormatter(AppointmentRecyclerView.this._formatter);
    }

    /**
     * executePendingBindings applies the new item now instead of on the next frame, so a recycled
     * row never shows the previous appointment.
     */
    protected void setWrapper(ItemWrapper wrapper) {
      _wrapper = wrapper;
      _binding.setItem(wrapper.getAppointment());
      _binding.setHolder(this);
      _binding.executePendingBindings();
    }

    protected ListItemAppointmentDetailBinding getBinding() {
      return _binding;
    }

    @Keep
    public void onViewEventClick(View v) {
      Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, _wrapper.getAppointment().getEventID());
      Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
      AppointmentRecyclerView.this.getContext().startActivity(intent);
    }

    @Keep
    public void onAlertClick(View v) {
      Log.i(LOG_TAG, "onAlertClicked");
      // invalidateAll makes the bound expressions such as isDisabled and alertTime evaluate again.
      // The listener receives the unedited Appointment; the edit can only be read back through
      // getData.
      _wrapper.setDisabled(!_wrapper.isDisabled());
      _binding.invalidateAll();
      if (_itemChangedListener != null) {
        _itemChangedListener.onItemChanged(_wrapper.getAppointment());
      }
    }

    @Keep
    public boolean onAlertLongClick(View view) {
      Log.i(LOG_TAG, "alert long clicked");
      // Returning true consumes the long click, so no ordinary click follows it.
      PopupMenu popup = new PopupMenu(getContext(), view, Gravity.START);
      popup.inflate(R.menu.appointment_alarm_popup);
      popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          // -1 means no time was chosen; an unknown menu id ends with only the dismiss.
          int minutes = -1;
          int id = item.getItemId();
          if (id == R.id.alert_off) {
            // Turning the alarm off keeps the stored minutes and does not call the listener.
            _wrapper.setDisabled(true);
            _binding.invalidateAll();

          } else {
            if (id == R.id.alert_15_min) {
              minutes = 15;
            } else if (id == R.id.alert_30_min) {
              minutes = 30;
            } else if (id == R.id.alert_60_min) {
              minutes = 60;
            } else if (id == R.id.alert_120_min) {
              minutes = 120;
            } else if (id == R.id.alert_instant) {
              minutes = 0;
            }
            // Choosing a time also re-enables the alarm. For example, a disabled row set to 60
            // ends with minutes 60 and disabled false.
            if (minutes >= 0) {
              _wrapper.setAlarmMinutes(minutes);
              _wrapper.setDisabled(false);
              _binding.invalidateAll();
              if (_itemChangedListener != null) {
                _itemChangedListener.onItemChanged(_wrapper.getAppointment());
              }
            }
          }
          popup.dismiss();
          return true;
        }
      });
      popup.show();
      return true;
    }

    public boolean isDisabled() {
      return _wrapper.isDisabled();
    }

    /**
     * Gives the off label when the alarm is disabled and the instant label for 0 minutes.
     * Otherwise it gives the number and the short minute unit, so 15 becomes "15 " plus that
     * label.
     */
    public CharSequence alertTime() {
      int alarmMin = _wrapper.getAlarmMinutes();
      return isDisabled() ? getContext().getText(R.string.button_label_off)
              : (alarmMin != 0) ? Integer.toString(alarmMin) + " " +
              _formatter.getTimeUnitLabel(Formatter.TimePrecision.MINUTES,
              Formatter.NameLength.SHORT) : getContext().getText(R.string.menu_title_instant);
    }
  }

  /**
   * Holds one row's edits apart from its Appointment. It starts from the appointment's own values,
   * so an untouched wrapper compares equal in getData.
   */
  private static class ItemWrapper {

    private final Appointment _appointment;
    private boolean _disabled;
    private int _alarmMinutes;

    public ItemWrapper(Appointment appointment) {
      _appointment = appointment;
      _disabled = _appointment.isExcluded();
      _alarmMinutes = _appointment.getAlarmMinutes();
    }

    public Appointment getAppointment() {
      return _appointment;
    }

    public boolean isDisabled() {
      return _disabled;
    }

    public int getAlarmMinutes() {
      return _alarmMinutes;
    }

    public void setDisabled(boolean disabled) {
      _disabled = disabled;
    }

    public void setAlarmMinutes(int alarmMinutes) {
      _alarmMinutes = alarmMinutes;
    }
  }

  public interface OnItemChangedListener {
    public void onItemChanged(Appointment appointment);
  }
}
