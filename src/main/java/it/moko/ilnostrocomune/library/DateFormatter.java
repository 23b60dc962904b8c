/*
 * Reformats a date string from one SimpleDateFormat pattern to another, parsing and printing in
 * the English locale so that month and day names don't follow the device language.
 */
package it.moko.ilnostrocomune.library;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter
{
    public String formatDate(String date, String initDateFormat, String endDateFormat) {

        Date parsed;
        String outputDate = null;

        SimpleDateFormat df_input = new SimpleDateFormat(initDateFormat, java.util.Locale.ENGLISH);

        try
        {
            parsed = df_input.parse(date);
            SimpleDateFormat  df_output = new SimpleDateFormat(endDateFormat, java.util.Locale.ENGLISH);
            outputDate = df_output.format(parsed);

        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        // Null when parsing fails. For example, "2014-03-05" with "yyyy-MM-dd" to "dd MMM yyyy"
        // gives "05 Mar 2014".
        return outputDate;

    }
}
