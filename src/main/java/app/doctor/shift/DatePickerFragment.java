/*
 * Shows a system date picker whose start date and allowed range come from setters called before it
 * is shown, and reports the chosen date to a DateSelectionListener. Dates given as text use the
 * yyyy-MM-dd pattern. onCreateDialog turns them, together with the past and future flags, into
 * millisecond bounds on the picker, and onDateSet passes the result back both as numbers and as a
 * Calendar.
 */
package app.doctor.shift;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    String datePattern="yyyy-MM-dd";

    String initialDate;
    String minDate;
    String maxDate;
    Boolean allowPast=true;
    Boolean allowFuture=true;
    DateSelectionListener listener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void setDateListener(DateSelectionListener listener) {
        setListener(listener);
    }

    public void setListener(DateSelectionListener listener) {
        this.listener = listener;
    }

    public void setAllowFuture(Boolean allowFuture) {
        this.allowFuture=allowFuture;
    }

    public void setAllowPast(Boolean allowPast) {
        this.allowPast=allowPast;
    }

    public void setMinDate(String minDate) {
        this.minDate=minDate;
    }

    public void setInitialDate(String initialDate) {
        this.initialDate=initialDate;
    }

    /**
     * A null or unparseable string falls back to the current moment instead of failing, so a bad
     * initial or minimum date behaves like today.
     */
    public Date parseDate(String date) {
        DateFormat format = new SimpleDateFormat(datePattern);
        try {
            return format.parse(date.toString());
        }catch (Exception e) {
            e.printStackTrace();
            return new Date();
        }
    }

    public Calendar getInitialCalendar() {
        Calendar cal=Calendar.getInstance();
        if(this.initialDate != null) {
            cal.setTime(parseDate(this.initialDate));
        }
        return cal;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal=getInitialCalendar();
        int year = cal.get(Calendar.YEAR);
        int month=cal.get(Calendar.MONTH);
        int day=cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog=new DatePickerDialog(this.getActivity(),this,year,month,day);

        // Zero means no bound, because only a positive value is applied below. When past days are
        // blocked, the lower bound is one second before now. An explicit minimum replaces that
        // bound only when it is later, so a minimum date earlier than today leaves now minus one
        // second in place.
        long minDate=0L;
        if(!this.allowPast) {
            minDate=System.currentTimeMillis() - 1000;
        }
        if(this.minDate != null) {
            long explicitMinDate=parseDate(this.minDate).getTime();
            if(explicitMinDate>minDate) {
                minDate=explicitMinDate;
            }
        }
        long maxDate=0L;
        if(!this.allowFuture) {
            maxDate = System.currentTimeMillis() + 1000;
        }
        if(this.maxDate != null) {
            long explicitMaxDate=parseDate(this.maxDate).getTime();
            if(explicitMaxDate>maxDate) {
                maxDate=explicitMaxDate;
            }
        }
        if(minDate>0) {
            datePickerDialog.getDatePicker().setMinDate(minDate);
        }
        if(maxDate>0) {
            datePickerDialog.getDatePicker().setMaxDate(maxDate);
        }
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if(listener != null) {
            listener.onDateSelected(year, month, day);
            Calendar cal=Calendar.getInstance();
            cal.set(year,month,day);
            listener.onCalendarSelected(cal);
        }
    }

    public static interface DateSelectionListener {
        public void onDateSelected(int year, int month, int day);
        public void onCalendarSelected(Calendar cal);
    }
}
