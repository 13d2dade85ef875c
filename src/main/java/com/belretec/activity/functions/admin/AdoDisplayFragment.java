/*
 * Shows the fields of one ActivityDataObject as a list of name and value rows sorted by name,
 * inside a dialog fragment. The object comes either wrapped in the arguments by createInstance,
 * which survive recreation, or from setAdo, which keeps it only in a field. onCreateView picks the
 * source and sets the title to the object's simple class name. It then fills the recycler view
 * from createFieldInfoList, which turns the object into a map through the ObjectTransformer for
 * its class.
 */
package com.belretec.activity.functions.admin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.data.FieldInfo;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.store.ObjectParceller;
import com.belretec.activity.data.store.ObjectTransformer;
import com.belretec.activity.data.store.transformers.ObjectTransformerFactory;
import com.belretec.activity.databinding.FragmentAdoDisplayBinding;
import com.belretec.activity.dialogs.ButtonClickHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * This class displays a list of data values from an ActivityDataObject.
 */
public class AdoDisplayFragment extends DialogFragment implements ButtonClickHandler
{
    private static final String ARG_OBJECT = "com.belretec.activity.functions.admin.AdoDisplayDialog.ARG_OBJECT";

    private FragmentAdoDisplayBinding _binding;
    private ActivityDataObject _ado;


    public static AdoDisplayFragment createInstance(ActivityDataObject ado)
    {
        Bundle args = new Bundle();
        args.putParcelable(ARG_OBJECT, ObjectParceller.wrap(ado));

        AdoDisplayFragment frag = new AdoDisplayFragment();
        frag.setArguments(args);
        return frag;
    }


    /**
     * onCreateView reads this field only when getArguments is null, so calling this on an instance
     * made by createInstance has no effect.
     */
    public void setAdo(ActivityDataObject ado)
    {
        _ado = ado;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        _binding = FragmentAdoDisplayBinding.inflate(inflater, container, false);
        _binding.setClickHandler(this);
        // The placeholder title stays when neither source yields an object.
        _binding.setTitle("Unknown Object");

        Bundle args = getArguments();
        // Arguments take priority. If they exist but hold no wrapper or a null object, the list
        // stays empty and any object passed to setAdo is not used.
        if (args != null)
        {
            ObjectParceller.Wrapper wrapper = args.getParcelable(ARG_OBJECT);
            if (wrapper != null)
            {
                ActivityDataObject ado = (ActivityDataObject)wrapper.getObject();
                Timber.i("ADO: %s", ado);
                if (ado != null)
                {
                    _binding.setTitle(ado.getClass().getSimpleName());
                    _binding.recyclerView.setData(createFieldInfoList(ado));
                }
            }
        }
        else if (_ado != null)
        {
            _binding.setTitle(_ado.getClass().getSimpleName());
            _binding.recyclerView.setData(createFieldInfoList(_ado));
        }
        return _binding.getRoot();
    }


    @Override
    public void onCancelClicked(View view)
    {
    }

    /**
     * Only OK closes the dialog; the cancel and function buttons do nothing.
     */
    @Override
    public void onOkClicked(View view)
    {
        dismiss();
    }

    @Override
    public void onFunctionClicked(View view)
    {
    }

    /**
     * Returns an empty list for a null object or for a class with no transformer. Otherwise the
     * map keys are sorted alphabetically and each key is paired with its value. Example: keys
     * {time, id, name} give rows in the order id, name, time.
     */
    private List<FieldInfo> createFieldInfoList(ActivityDataObject ado)
    {
        List<FieldInfo> fields;

        if (ado == null)
        {
            fields = Collections.emptyList();
        }
        else
        {
            ObjectTransformer transformer = ObjectTransformerFactory.getTransformer(ado.getClass());
            if (transformer == null)
            {
                Timber.e("Transformer not available for %s", ado.getClass().getName());
                fields = Collections.emptyList();
            }
            else
            {
                Map<String, Object> map = transformer.createMap(ado, true);
                List<String> keys = new ArrayList<>(map.keySet());
                Collections.sort(keys);
                fields = new ArrayList<>(map.size());
                for (String k : keys)
                {
                    fields.add(new FieldInfo(k, map.get(k)));
                }
            }
        }

        return fields;
    }
}
