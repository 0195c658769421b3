/*
 * Converts date-times between the server's GMT text, epoch milliseconds and the display strings
 * the app shows, each as a static method that creates its own SimpleDateFormat inside the call, so
 * no formatter is shared between threads. Most methods parse a string with GMT_PATTERN or
 * GMT_PATTERN_TIME in the GMT zone, then reformat that instant in the device's default zone with
 * English month and AM/PM names. When parsing fails they print the stack trace and return the
 * caller's text unchanged. convertUTCToDate, getTodayNotifDate and getBackupDate also compare the
 * local calendar day with today to choose a relative label or a shorter time-only string.
 */
package com.mellevik.org.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * This class to hold methods to perform date conversions and manipulations
 */
public class DateUtil {
    /**
     * Minute-precision GMT form with a literal T between date and time; most parsers here read it,
     * and getCurrentUTCDate and getUTCDateString write it. DateFormat.parse(String) may stop
     * before the end of the text, so an input that also carries seconds still parses here, with
     * the seconds ignored.
     */
    public static final String GMT_PATTERN = "yyyy-MM-dd'T'HH:mm";
    /**
     * Adds seconds to GMT_PATTERN; convertDateToMillis, getEarningfDate, getRemitDate and
     * getRemitDueDate parse with it, so a string that stops at the minutes fails there and those
     * methods take their fallback.
     */
    public static final String GMT_PATTERN_TIME = "yyyy-MM-dd'T'HH:mm:ss";
    //Data for the current date
    public static String getTodayDate() {
        try {
            // No time zone is set, so the year-month-day is today's date in the device's default
            // zone; the null return below is reached only if formatting throws.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date date = new Date();
            return dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    //convert the gmt date to date. VIEW date
    public static String convertUTCToDate(String date) {
        // Starts as the input so that a parse or split failure anywhere below hands the caller's
        // own text back.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            // The text is read at zero offset, and the output zone below shifts it to local time,
            // which can move the calendar day forward or back.
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            // The two commas make the split yield three parts: day-month-year, the hh:mm clock
            // time and the AM/PM marker, so ldate[1] and ldate[2] are the time and marker.
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy,hh:mm,aa", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String localDate = outputFormat.format(gmtDate);
            String[] ldate = localDate.split(",");

            // получить текущую дату
            SimpleDateFormat sdfTest = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            // Today's local date in the day-only pattern; parsing it back on the next line gives
            // midnight of today in the default zone.
            String data = sdfTest.format(new Date());
            // конверсия в дату
            Date dt1 = sdfTest.parse(localDate);
            Date dt2 = sdfTest.parse(data);
            // Рассчитать дату разницы
            long diff = dt2.getTime() - dt1.getTime();
            // One day back gives 86400 seconds, then 1440 minutes, then 24 hours, and (24 + 12) /
            // 24 gives 1 day; two days give 48 hours and (48 + 12) / 24 = 2.
            long date1 = TimeUnit.MILLISECONDS.toSeconds(diff);
            long seco = date1 % 60;
            // раздели секунды в минутах
            long date2 = date1 / 60;
            long minutes = date2 % 60;
            // разделить минуты в часах
            long date3 = date2 / 60;
            long hours = date3 % 24;
            // rounded to whole days, since a daylight-saving change makes a midnight gap 23 or 25 hours
            long date4 = (date3 + 12) / 24;
            // days is the whole count of days, so past dates beyond a month keep their date; a
            // future time makes diff negative and lands in the last branch.
            long days = date4;
            long date5 = date4 / 30;
            long month = date5 % 12;
            long years = date5 / 12;
            cdate = String.valueOf(seco);
            // More than one day back shows the full local string, exactly one shows Yesterday, and
            // zero or a future day shows Today. One day ahead gives hours of -24, and (-24 + 12) /
            // 24 truncates toward zero to 0, so it reads as Today.
            if (days > 1) {
                cdate = localDate;
            } else if (days == 1) {
                // Rebuilding with ldate[1] and ldate[2] keeps the same comma layout as the full
                // string, so the result looks like Yesterday,09:30,PM.
                cdate = "Yesterday"+","+ldate[1]+","+ldate[2];
            } else {
                cdate = "Today"+","+ldate[1]+","+ldate[2];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    //convert the gmt date to date. VIEW date
    public static String getTransDate(String date) {
        // Parses GMT minute text and writes it in local time as abbreviated month, two-digit day
        // and four-digit year, then a comma and the 12-hour time with its marker.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd yyyy, hh:mm aa", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }
    //convert the gmt date to date. VIEW BILL NOTIFICATION date
    public static String getNotifDate(String date) {
        // Same conversion, written as day, abbreviated month, year, 12-hour time and marker, all
        // separated by spaces with no comma.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }
    //convert the gmt date to date.  VIEW CURRENT date
    public static String getTodayNotifDate(String date) {
        // Starts as the input so any failure below returns it unchanged.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            // The single comma splits this into the numeric day/month/year and the time; the time
            // part keeps the space after the comma, giving " 09:30 PM".
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy, hh:mm aa", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String localDate = outputFormat.format(gmtDate);


            // As in convertUTCToDate, both values become local midnights before subtracting, so
            // diff counts calendar days.
            SimpleDateFormat sdfTest = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            String data = sdfTest.format(new Date());
            Date dt1 = sdfTest.parse(localDate);
            Date dt2 = sdfTest.parse(data);
            long diff = dt2.getTime() - dt1.getTime();

            long date1 = TimeUnit.MILLISECONDS.toSeconds(diff);
            long seco = date1 % 60;
            long date2 = date1 / 60;
            long minutes = date2 % 60;
            long date3 = date2 / 60;
            long hours = date3 % 24;
            // Half-day rounding keeps a 23- or 25-hour gap across a daylight-saving change at one
            // day: (23 + 12) / 24 and (25 + 12) / 24 both give 1.
            long date4 = (date3 + 12) / 24;
            long days = date4;
            long date5 = date4 / 30;
            long month = date5 % 12;
            long years = date5 / 12;
            cdate = String.valueOf(seco);
            // Older than yesterday returns only the numeric date; yesterday returns the bare word
            // Yesterday with no time; today or a later day returns only the time part with its
            // leading space.
            if (days > 1) {
                cdate = localDate.split(",")[0];
            } else if (days == 1) {
                cdate = "Yesterday";
            } else {
                cdate = "Today";
                cdate = localDate.split(",")[1];
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }
    /**
     * Counts whole years from first to last, as for an age: the raw year difference drops by one
     * when last falls earlier in its year than first does. With first in month 6 day 10 and last
     * three years on in month 6 day 9, 3 becomes 2. Calendar.DATE is the day of the month, both
     * sides are read in the default zone, and a last before first gives zero or a negative count.
     */
    public static int getDiffYears(Date first, Date last) {
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) ||
                (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    /**
     * Calendar.getInstance with a locale uses the default time zone, so field reads on the
     * returned calendar give local year, month and day for the instant.
     */
    public static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTime(date);
        return cal;
    }



    //convert the gmt date to date. VIEW BACKUP date
    public static String getBackupDate(String date) {
        // Starts as the input so that a non-numeric string, whose NumberFormatException the catch
        // absorbs, is returned unchanged.
        String cdate = date;
        try {
            Date resultdate;
            // The input must be epoch milliseconds written as decimal digits.
            resultdate = new Date(Long.parseLong(date));
            SimpleDateFormat sdfPowerTwo;
            sdfPowerTwo = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            sdfPowerTwo.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Formatting at zero offset and parsing back in the same zone rounds the instant down
            // to the whole minute, dropping seconds and milliseconds, with no other shift.
            Date dateGMT = sdfPowerTwo.parse(sdfPowerTwo.format(resultdate));
            SimpleDateFormat sdfPower;
            // Local numeric date, a comma, then the 12-hour time, so the split below can isolate
            // the time.
            sdfPower = new SimpleDateFormat("dd/MM/yyyy, hh:mm aa", Locale.ENGLISH);
            sdfPower.setTimeZone(TimeZone.getDefault());

            String v = sdfPower.format(dateGMT);
            cdate = v;
            // compare calendar days only
            SimpleDateFormat sdfDay = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            // Both parses keep only the leading day, month and year, so dt1 and dd are local
            // midnights and diff is whole days.
            Date dt1 = sdfDay.parse(v);
            Date dd = sdfDay.parse(sdfDay.format(new Date()));
            long diff =dd.getTime() - dt1.getTime();
            long diffSec = TimeUnit.MILLISECONDS.toSeconds(diff);
            long seco = diffSec % 60;
            long diffMin = diffSec / 60;
            long minutes = diffMin % 60;
            long diffHours = diffMin / 60;
            long hours = diffHours % 24;
            // One day back gives 24 hours and (24 + 12) / 24 = 1, the same half-day rounding as
            // the other day comparisons.
            long diffDays = (diffHours + 12) / 24;
            long days = diffDays;
            long diffMonths = diffDays / 30;
            long months = diffMonths % 12;
            long years = diffMonths / 12;

            // Any earlier day, yesterday included, keeps the full date and time; the same day or a
            // later one returns only the text after the comma, which starts with a space, e.g. "
            // 09:30 PM".
            if (days > 1 || days == 1) {
                cdate = v;
            } else {
                return v.split(",")[1];
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    //Get current GMT Time

    public static String getCurrentUTCDate() {
        // Empty string rather than null is what a caller gets if formatting throws.
        String cdate = "";
        try {
            // Now in the minute-precision GMT form that the parsing methods here accept, e.g. text
            // ending in T14:05.
            SimpleDateFormat sdfPowerTwo = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            sdfPowerTwo.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date datePower = new Date();
            cdate = sdfPowerTwo.format(datePower);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    /**
     * Writes a Date as minute-precision text at zero offset; the UTC zone yields the same text as
     * the GMT zone the parsers use, so the result feeds straight back into them. A null Date
     * returns null instead of throwing.
     */
    public static String getUTCDateString(Date time) {
        if (time == null) {
            return null;
        }
        DateFormat df = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        return df.format(time);
    }

    //convert the gmt date to date. VIEW NOTIFICATION date
    public static String getNotifDateString(String date) {
        // Day, full month name, a comma, then the year, with no time; since the local shift
        // happens first, a GMT time near midnight can show the neighbouring local day.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }
    //convert the gmt date to date. VIEW date
    public static String getNotifDateTime(String date) {
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            // The one comma separates date from time, so ldate[1] is the 12-hour time and marker
            // with no leading space, e.g. 09:30 PM; the date part is discarded.
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy,hh:mm aa", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String localDate = outputFormat.format(gmtDate);
            String[] ldate = localDate.split(",");
            cdate = ldate[1];

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    //convert the gmt date to date. VIEW date
    public static String getMMMMDate(String date) {
        // Local date only with the full month name; the time of day is dropped after the zone
        // shift.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    //convert the gmt date to date. VIEW yyyyMM date
    public static String getYyyyMM(String date) {
        // The output is local day, abbreviated month and four-digit year, with no time.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    /**
     * Returns epoch milliseconds for GMT text with seconds. Any failure, including text that stops
     * at the minutes, returns the current time instead, so a caller cannot tell a failed parse
     * from a timestamp of now.
     */
    public static long convertDateToMillis(String date) {
        long millis = System.currentTimeMillis();
        try {
            SimpleDateFormat simpledateformat = new SimpleDateFormat(GMT_PATTERN_TIME, Locale.ENGLISH);
            simpledateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date datetime = simpledateformat.parse(date);
            millis = datetime.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }

    //convert the gmt date to date. VIEW WALLET TRANSATION date
    public static String getFTransDate(String date) {
        // Full month name first, then day and year, no time and no commas.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM dd yyyy", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    /**
     * Current time in the default zone, laid out as 12-hour time and marker, a comma, then day,
     * abbreviated month and year; convertRMillitoDate produces the same layout.
     */
    public static String getTodayDateTime() {
        String cdate = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa, dd MMM yyyy", Locale.ENGLISH);
            Date date = new Date();
            cdate = dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    //conver milltime to date
    public static String convertMillitoDate(long mills) {
        // Falls back to the number's decimal text; Calendar.getInstance uses the default zone, so
        // the same millis can show different days on devices in different zones.
        String value = "" + mills;
        try {

            SimpleDateFormat simDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mills);
            value = simDateFormat.format(calendar.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    //convert the millitime tp date. VIEW RUN LATEST date
    public static String convertRMillitoDate(String date) {
        String value = date;
        try {
            // The text must be decimal epoch milliseconds; concatenating with "" turns null into
            // the text null, which fails to parse, and the input itself is returned.
            long mills = Long.parseLong("" + date);
            SimpleDateFormat simDateFormat = new SimpleDateFormat("hh:mm aa, dd MMM yyyy", Locale.ENGLISH);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mills);
            value = simDateFormat.format(calendar.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    //convert the gmt date to date. VIEW TTTIMER date
    public static String getTTransDate(String date) {
        // Abbreviated month, day, a comma, then the year; getDate gives the same output from the
        // same input.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    //convert the gmt date to date. VIEW PSIGEN NOTIFICATION date
    public static String getPsigenNotifDate(String date) {
        // Numeric local day/month/year plus 12-hour time and marker, separated by spaces, the same
        // output as getEvrPlusTransDate.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    //convert the gmt date to date. VIEW REWARDS date
    public static String getRewardDate(String date) {
        // Time and marker first, a comma, then day, full month name and year.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm aa, dd MMMM yyyy", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    //convert the gmt date to date. VIEW EARNINGS date
    public static String getEarningfDate(String date) {
        // Seconds are required because GMT_PATTERN_TIME is used, so minute-only text fails and is
        // returned as is; the output joins numeric day, month and year with hyphens.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN_TIME, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    //convert the gmt date to date. VIEW PSIGEN NOTIFICATION date
    public static String getpsigenNotifDateString(String date) {
        // Numeric local day/month/year only, the same output as getEvrPlusTransJoinDate.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    //convert the gmt date to date. VIEW WALLET TRANSATION date
    public static String getTransNewDate(String date) {
        // Matches getNotifDate except for a comma between the date and the time.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm aa", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    //convert the gmt date to date. VIEW REMITTANCE date
    public static String getRemitDate(String date) {
        // Needs seconds in the input; writes abbreviated month, day, a comma and the year, like
        // getDate does for minute-only text.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN_TIME, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    //convert the gmt date to date. VIEW REMITTANCE date
    public static String getRemitDueDate(String date) {
        // Needs seconds in the input; writes only the numeric local date, so a GMT time near
        // midnight can fall on the neighbouring local day.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN_TIME, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    //convert the gmt date to date. VIEW LUXDRAW NOTIFICATION date
    public static String getLuxdrawNotifDateString(String date) {
        // Numeric date with a two-digit year and no time.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    //convert the gmt date to date. VIEW LUXDRAW LUXDRAW date
    public static String getLuxDrawDrawDate(String date) {
        // Two-digit-year numeric date followed by the 12-hour time and marker.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yy hh:mm aa", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    //convert the gmt date to date. VIEW EvrPlus Transaction date
    public static String getEvrPlusTransDate(String date) {
        // Numeric local date with four-digit year, then 12-hour time and marker.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    //convert the gmt date to date. VIEW EvrPlus Transaction date
    public static String getEvrPlusTransJoinDate(String date) {
        // Numeric local date only; the time of day is dropped after the zone shift.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    //convert  date
    public static String convertDate(String date) {

        // Both formats here use the default zone and default locale, so the day is never shifted,
        // but month names follow the device language; a failed parse leaves date1 null rather than
        // returning the input.
        SimpleDateFormat df=new SimpleDateFormat("dd/MM/yyyy");
        String date1=null;
        try {
            Date dd = df.parse(date);

            SimpleDateFormat df2=new SimpleDateFormat("MMM dd, yyyy");
            date1= df2.format(dd);

            System.out.println(".....Date..."+date1);

        }catch(Exception e){
            e.printStackTrace();
        }
        return date1;
    }


    //convert  date
    public static String date(String dateString) {
        SimpleDateFormat df2=new SimpleDateFormat("MMM dd yyy");
        return df2.format(dateString);
    }

    //convert the gmt date to date. VIEW DATE date
    public static String getDate(String date) {
        // Abbreviated month, day, a comma and the year, in local time.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(GMT_PATTERN, Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }


    //convert the gmt date to date. VIEW EVRCRYPTO date
    public static String getEarnCryptoDate(String date) {
        // Reads a space-separated GMT timestamp with seconds, not the T form, so GMT_PATTERN text
        // fails here and comes back unchanged.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    //convert the gmt date to date. VIEW EVRCRYPTO date
    public static String getEarnDate(String date) {
        // Same space-separated input as getEarnCryptoDate, written as numeric local date plus
        // 12-hour time and marker.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }

    //convert the gmt date to date. VIEW EVRCRYPTO date
    public static String getEarnCrypto(String date) {
        // Only a day, month and year are read, so the instant is midnight GMT and the printed time
        // is that midnight in the local zone, e.g. 05:30 AM in a zone five and a half hours ahead.
        String cdate = date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy ", Locale.ENGLISH);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gmtDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getDefault());
            String notifDate = outputFormat.format(gmtDate);
            cdate = notifDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdate;
    }
}
