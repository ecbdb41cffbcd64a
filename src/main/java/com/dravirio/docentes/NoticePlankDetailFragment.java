/*
 * Shows a notice board entry (EntryVo) in editable title, description and date fields and reads
 * them back. newInstance passes the entry as a Parcelable argument, onCreate reads it, and
 * onCreateView binds the views and calls update(), which fills them and copies the entry's date
 * into dateSelected. Tapping the date field hides the keyboard and opens a DatePickerFragment
 * whose listener hands the picked string to setDateSelected, which parses it with dd/MM/yyyy HH:mm
 * and shows the day. getNoticePlank writes the fields and dateSelected back into the same EntryVo.
 */
package com.dravirio.docentes;

import android.content.Context;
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

public class NoticePlankDetailFragment extends Fragment {

    private static final String FORMAT_DATE = "dd/MM/yyyy HH:mm";
    private static final String ARG_NOTICE_PLANK = "arg_notice_plank";

    private EditText titleEditText;
    private EditText descriptionEditText;
    private EditText dateTimeEditText;

    private EntryVo noticePlankVo;
    private Long dateSelected;
    private String dateSelectedString;

    public static NoticePlankDetailFragment newInstance(EntryVo noticePlankVo) {

        NoticePlankDetailFragment fragment = new NoticePlankDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_NOTICE_PLANK, noticePlankVo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments noticePlankVo stays null, and update() in onCreateView substitutes an
        // empty EntryVo.
        if (getArguments() != null) {
            noticePlankVo = getArguments().getParcelable(ARG_NOTICE_PLANK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notice_plank_detail, container, false);

        titleEditText = (EditText) view.findViewById(R.id.id_edit_text_notice_plank_detail_title);
        descriptionEditText = (EditText) view.findViewById(R.id.id_edit_text_notice_plank_detail_description);
        dateTimeEditText = (EditText) view.findViewById(R.id.id_edit_text_notice_plank_detail_date);

        update(noticePlankVo);

        dateTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSoftKeyBoard();
                showDatePickerDialog();
            }
        });



        return view;
    }

    /**
     * getActivity() or getCurrentFocus() can be null here; the exception is caught and printed,
     * and the keyboard is left as it is.
     */
    public void closeSoftKeyBoard(){
        try{
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showDatePickerDialog() {

        if(getActivity() != null) {
            DatePickerFragment newFragment = new DatePickerFragment();

            // The listener only passes the string on; the parse in setDateSelected decides whether
            // it is usable.
            newFragment.setListener(new DatePickerFragment.DatePickerListener() {
                @Override
                public void returnDateListener(String time) {
                    setDateSelected(time);
                }
            });

            newFragment.show(getActivity().getFragmentManager(), "datePicker");

        }
    }

    /**
     * Works only after onCreateView has run update(). The date is the entry's own until another
     * is picked.
     */
    public EntryVo getNoticePlank() {
        noticePlankVo.setTitle(titleEditText.getText().toString());
        noticePlankVo.setDescription(descriptionEditText.getText().toString());
        // dateSelected is written as it stands, so an entry that had no date and got no pick ends
        // up with a null date.
        noticePlankVo.setDate(dateSelected);

        return noticePlankVo;
    }

    public void update(EntryVo noticePlankVo) {

        // A null entry becomes an empty EntryVo, with the plank_notice_error_notice toast, so the
        // fields always have an object to read.
        if(noticePlankVo == null)
        {
            noticePlankVo = new EntryVo();
            Toast.makeText(getContext(), getString(R.string.plank_notice_error_notice), Toast.LENGTH_LONG).show();
        }

        this.noticePlankVo = noticePlankVo;
        // Seeding dateSelected from the entry keeps its stored date when the picker is never used,
        // and drops any date picked for a previous entry.
        this.dateSelected = noticePlankVo.getDate();

        if(this.noticePlankVo.getTitle()!=null)
            titleEditText.setText(this.noticePlankVo.getTitle());
        else
            titleEditText.setText("");

        if(this.noticePlankVo.getDescription()!=null)
            descriptionEditText.setText(this.noticePlankVo.getDescription());
        else
            descriptionEditText.setText("");

        if(this.noticePlankVo.getDate()!=null)
            dateTimeEditText.setText(this.noticePlankVo.getDateString());
        else
            dateTimeEditText.setText("");

    }

    private void setDateSelected() {
        // A null dateSelected here means the picked string could not be parsed, so the current
        // time is used instead.
        if(dateSelected == null) this.dateSelected = System.currentTimeMillis();
        dateTimeEditText.setText(getDateSelectedFormat());
    }

    public void setDateSelected(String dateSelected) {
        this.dateSelectedString = dateSelected;

        this.dateSelected = getMillisecondsDate(dateSelectedString);

        this.setDateSelected();
    }

    private Long getMillisecondsDate(String dateString)
    {
        Locale localeEs = new Locale("es", "ES");
        // The pattern needs both date and time: a "day/month/year hour:minute" string parses, but
        // one without the time part throws, the catch returns null, and setDateSelected falls back
        // to the current time.
        SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DATE, localeEs);

        Long milliseconds = null;
        try
        {
            Date date = (Date)dateFormat.parse(dateString);

            milliseconds = date.getTime();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return milliseconds;
    }

    /**
     * Returns null while no date is set. The time is dropped, and the date is formatted in the
     * device's zone, the one the picked date was parsed in.
     */
    public String getDateSelectedFormat() {
        String gmtDate = null;

        if (dateSelected != null) {

            try {
                Date finalDate = new Date(dateSelected);
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                format.setTimeZone(TimeZone.getDefault());
                gmtDate = format.format(finalDate);
            } catch (NumberFormatException e) {

            }
        }

        return gmtDate;
    }
}
