package com.dravirio.docentes;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dravirio.docentes.models.EntryVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DiaryEntryDetailFragment extends Fragment{

    private static final String ARG_DIARY_ENTRY = "arg_diary_entry";
    private static final String FORMAT_DATE = "dd/MM/yyyy HH:mm";

    private EntryVo diaryEntryVo;

    private EditText titleEditText;
    private EditText descriptionEditText;
    private EditText dateTimeEditText;
    private Long dateSelected;

    public static DiaryEntryDetailFragment newInstance(EntryVo diaryEntryVo) {
        DiaryEntryDetailFragment diaryEntryDetailFragment = new DiaryEntryDetailFragment();
        Bundle args = new Bundle();
        // The entry travels as a Parcelable argument so it is restored when the fragment is
        // recreated.
        args.putParcelable(ARG_DIARY_ENTRY, diaryEntryVo);
        diaryEntryDetailFragment.setArguments(args);
        return diaryEntryDetailFragment;
    }


    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            diaryEntryVo = getArguments().getParcelable(ARG_DIARY_ENTRY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diary_entry_detail, container, false);
        titleEditText = (EditText) view.findViewById(R.id.id_edit_text_diary_entry_detail_title);
        descriptionEditText = (EditText) view.findViewById(R.id.id_edit_text_diary_entry_detail_description);
        dateTimeEditText = (EditText) view.findViewById(R.id.id_edit_text_diary_entry_detail_date);
        // This must run after the views are found because update() writes into them; a missing
        // argument becomes an empty EntryVo with an error toast.
        update(diaryEntryVo);

        dateTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close key board
                closeSoftKeyBoard();
                // Show date and time
                showDatePickerDialog();
            }
        });



        return view;
    }



    /**
     * Oculta el teclado en pantalla
     */
    public void closeSoftKeyBoard(){

        try {
            // A detached fragment, or a window with no focused view, has no token to hide the
            // keyboard from.
            if (getActivity()==null)
                return;
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager == null)
                return;
            if (getActivity().getCurrentFocus() == null)
                return;
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Muestra un datePicker para seleccionar fecha.
     */
    public void showDatePickerDialog() {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setListener(new DatePickerFragment.DatePickerListener() {
            @Override
            public void returnDateListener(String dateStr) {
                setDateSelected(dateStr);
            }
        });
        // This uses the activity's platform fragment manager, so it needs an attached activity.
        newFragment.show(getActivity().getFragmentManager(), "datePicker");
    }


    /**
     * Obtiene un diaryEntryVo actualizada con los datos rellenados por el usuario en el activity.
     * @return Nota diaria actualizada
     */
    public EntryVo getEntryDiary() {
        // This mutates and returns the same instance that update() stored. The date comes from
        // dateSelected, not the field text, so the stored date is kept unless a date was picked
        // in this view.
        diaryEntryVo.setTitle(titleEditText.getText().toString());
        diaryEntryVo.setDescription(descriptionEditText.getText().toString());
        if (dateSelected != null) {
            diaryEntryVo.setDate(dateSelected);
        }

        return diaryEntryVo;

    }



    /**
     * Asigna la nota diaria y muestra sus datos en la interfaz.
     * @param diaryEntryVo nota diaria a mostrar
     */
    public void update(EntryVo diaryEntryVo) {
        // A null entry is replaced so the getters below and getEntryDiary() always have an object
        // to work on.
        if(diaryEntryVo==null){
            diaryEntryVo = new EntryVo();
            Toast.makeText(getContext(), getString(R.string.diary_entry_error), Toast.LENGTH_LONG).show();
        }

        this.diaryEntryVo = diaryEntryVo;

        if(this.diaryEntryVo.getTitle()!=null) {
            titleEditText.setText(this.diaryEntryVo.getTitle());
        }else {
            titleEditText.setText("");
        }

        if(this.diaryEntryVo.getDescription()!=null) {
            descriptionEditText.setText(this.diaryEntryVo.getDescription());
        }else {
            descriptionEditText.setText("");
        }

        if(this.diaryEntryVo.getDate()!=null) {
            dateTimeEditText.setText(this.diaryEntryVo.getDateString());
        }else {
            dateTimeEditText.setText("");
        }


    }

    /**
     * Muestra la fecha seleccionada; si no hay ninguna, usa el momento actual.
     */
    private void setDateSelected() {

        // A date string that fails to parse leaves this null, so the current moment is shown
        // instead and the field never stays empty after a pick.
        if(dateSelected == null) {
            dateSelected = System.currentTimeMillis();
        }
        dateTimeEditText.setText(getDateSelectedFormat());
    }

    /**
     * Se asigna el momento seleccionado por el usuario.
     * @param dateStr formato "dd/MM/yyyy HH:mm"
     */
    public void setDateSelected(String dateStr) {
        dateSelected = getMillisecondsDate(dateStr);
        setDateSelected();
    }

    /**
     * Obtiene un momento en milisegundos respecto al dateStr
     * @param dateStr formato "dd/MM/yyyy HH:mm"
     * @return Momento en milisegundos, o null si no se puede interpretar.
     */
    private Long getMillisecondsDate(String dateStr) {

        // A fixed locale makes parsing independent of the device language.
        Locale spanishLocale = new Locale("es", "ES");
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE, spanishLocale);
        Long dateTime = null;

        try {
            // No zone is set on sdf, so the string is read in the default time zone; any failure,
            // including a null dateStr, leaves the result null.
            dateTime = sdf.parse(dateStr).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateTime;
    }

    /**
     * Obtiene el momento seleccionado en formato dd/MM/yyyy (GMT)
     */
    public String getDateSelectedFormat() {
        String dateTime = null;
        if(dateSelected != null) {
            try {
                Date date = new Date(dateSelected);
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                // Only the day is formatted, in GMT, whatever the parse zone was; for example 0 ms
                // gives "01/01/1970".
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                dateTime = format.format(date);
            }catch (NumberFormatException nfe){}
        }
        return dateTime;
    }


}
