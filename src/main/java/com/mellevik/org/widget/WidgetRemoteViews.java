/*
 * Supplies the rows of a collection widget, one row per currency that MellevikDbHelper reports as
 * selected. The host calls onDataSetChanged to reload selectedList, and getCount, getViewAt and
 * getItemId then read that list, so the reload must run before them. Each row draws its pair label
 * and token rate as bitmaps through buildUpdate, using a Roboto font from assets and colors chosen
 * by the darkWidget and widgetColor preferences. It also colors the change box by the sign of the
 * 24-hour change and attaches a fill-in Intent that carries the currency for click handling.
 */
package com.mellevik.org.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.util.List;

public class WidgetRemoteViews implements RemoteViewsService.RemoteViewsFactory, ExtrasKey {
    private Context mContext;
    private MellevikDbHelper dbHelper;
    /**
     * Null until onDataSetChanged runs; the list order sets the row positions.
     */
    private List<CurrencyType> selectedList;

    public WidgetRemoteViews(Context context, Intent intent) {
        mContext = context;
        dbHelper = MellevikDbHelper.getInstance(mContext);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        selectedList = dbHelper.getSelectedCurencyList(false);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return selectedList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // INVALID_POSITION returns no row at all.
        if (position == AdapterView.INVALID_POSITION)
            return null;
        RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                R.layout.collection_widget_list_item);

        CurrencyType currencyType = selectedList.get(position);
        if (currencyType != null) {
            String title = currencyType.getType();
            String amount = currencyType.getChange24hr();
            String tokenRate = currencyType.getUsdTokenRate();
            // These preferences are read again for every row on each getViewAt call.
            String baseCountry = Util.getValuePreferences(mContext, "fiat_currency");
            int darkText = Util.getIntValuePreferences(mContext, "darkWidget");
            int widgetColor = Util.getIntValuePreferences(mContext, "widgetColor");
            // The first title bitmap uses 14 dp, but the darkText 0 and 1 branches redraw it at 16
            // dp; any other darkText value keeps this 14 dp version.
            if (title != null && !TextUtils.isEmpty(title))
                rv.setImageViewBitmap(R.id.tv_type, buildUpdate(title + "/" + baseCountry, mContext, Color.BLACK, 14));


            // A change of "-3.2" picks the maroon background, while "1.5" picks the blue one.
            if (amount.contains("-")) {
                rv.setInt(R.id.ll_amt, "setBackgroundResource", R.drawable.widget_marron);
            } else {
                rv.setInt(R.id.ll_amt, "setBackgroundResource", R.drawable.widget_blue);
            }
            // Double.parseDouble throws a NumberFormatException if the change string is not
            // numeric.
            rv.setTextViewText(R.id.tv_amount, Util.formatTwoDecimals(Double.parseDouble(amount)));
            boolean hasRate = tokenRate != null && !TextUtils.isEmpty(tokenRate);
            if (hasRate) {
                // Grouping commas are stripped because Double.parseDouble rejects them, so
                // "1,234.5" parses as 1234.5.
                if (tokenRate.contains(",")) {
                    tokenRate = tokenRate.replaceAll(",", "");
                }
                rv.setImageViewBitmap(R.id.tv_tokenrate, buildUpdate(Util.formatTwoDecimals(Double.parseDouble(tokenRate)), mContext, Color.BLACK, 16));
            }
            // With darkText 0 the text starts black, turns white for widgetColor 1 to 3, and stays
            // black for 4 or any other value.
            if (darkText == 0) {
                rv.setImageViewBitmap(R.id.tv_type, buildUpdate(title + "/" + baseCountry, mContext, Color.BLACK, 16));
                if (hasRate) rv.setImageViewBitmap(R.id.tv_tokenrate, buildUpdate(Util.formatTwoDecimals(Double.parseDouble(tokenRate)), mContext, Color.BLACK, 16));
                if (widgetColor == 1) {
                    rv.setImageViewBitmap(R.id.tv_type, buildUpdate(title + "/" + baseCountry, mContext, Color.WHITE, 16));
                    if (hasRate) rv.setImageViewBitmap(R.id.tv_tokenrate, buildUpdate(Util.formatTwoDecimals(Double.parseDouble(tokenRate)), mContext, Color.WHITE, 16));
                } else if (widgetColor == 2) {
                    rv.setImageViewBitmap(R.id.tv_type, buildUpdate(title + "/" + baseCountry, mContext, Color.WHITE, 16));
                    if (hasRate) rv.setImageViewBitmap(R.id.tv_tokenrate, buildUpdate(Util.formatTwoDecimals(Double.parseDouble(tokenRate)), mContext, Color.WHITE, 16));
                } else if (widgetColor == 3) {
                    rv.setImageViewBitmap(R.id.tv_type, buildUpdate(title + "/" + baseCountry, mContext, Color.WHITE, 16));
                    if (hasRate) rv.setImageViewBitmap(R.id.tv_tokenrate, buildUpdate(Util.formatTwoDecimals(Double.parseDouble(tokenRate)), mContext, Color.WHITE, 16));
                } else if (widgetColor == 4) {
                    rv.setImageViewBitmap(R.id.tv_type, buildUpdate(title + "/" + baseCountry, mContext, Color.BLACK, 16));
                    if (hasRate) rv.setImageViewBitmap(R.id.tv_tokenrate, buildUpdate(Util.formatTwoDecimals(Double.parseDouble(tokenRate)), mContext, Color.BLACK, 16));
                }
            } else if (darkText == 1) {
                // With darkText 1 every widgetColor branch repeats the same white bitmaps, so the
                // text is white whatever widgetColor is.
                rv.setImageViewBitmap(R.id.tv_type, buildUpdate(title + "/" + baseCountry, mContext, Color.WHITE, 16));
                if (hasRate) rv.setImageViewBitmap(R.id.tv_tokenrate, buildUpdate(Util.formatTwoDecimals(Double.parseDouble(tokenRate)), mContext, Color.WHITE, 16));
                if (widgetColor == 1) {
                    rv.setImageViewBitmap(R.id.tv_type, buildUpdate(title + "/" + baseCountry, mContext, Color.WHITE, 16));
                    if (hasRate) rv.setImageViewBitmap(R.id.tv_tokenrate, buildUpdate(Util.formatTwoDecimals(Double.parseDouble(tokenRate)), mContext, Color.WHITE, 16));
                } else if (widgetColor == 2) {
                    rv.setImageViewBitmap(R.id.tv_type, buildUpdate(title + "/" + baseCountry, mContext, Color.WHITE, 16));
                    if (hasRate) rv.setImageViewBitmap(R.id.tv_tokenrate, buildUpdate(Util.formatTwoDecimals(Double.parseDouble(tokenRate)), mContext, Color.WHITE, 16));
                } else if (widgetColor == 3) {
                    rv.setImageViewBitmap(R.id.tv_type, buildUpdate(title + "/" + baseCountry, mContext, Color.WHITE, 16));
                    if (hasRate) rv.setImageViewBitmap(R.id.tv_tokenrate, buildUpdate(Util.formatTwoDecimals(Double.parseDouble(tokenRate)), mContext, Color.WHITE, 16));
                } else if (widgetColor == 4) {
                    rv.setImageViewBitmap(R.id.tv_type, buildUpdate(title + "/" + baseCountry, mContext, Color.WHITE, 16));
                    if (hasRate) rv.setImageViewBitmap(R.id.tv_tokenrate, buildUpdate(Util.formatTwoDecimals(Double.parseDouble(tokenRate)), mContext, Color.WHITE, 16));
                }
            }

            Bundle extras = new Bundle();
            extras.putParcelable("ctype", currencyType);
            extras.putBoolean("isWidget", true);
            // The wallet id comes from the same list entry that is stored under "ctype".
            extras.putString("TASK_TEXT", selectedList.get(position).getWalletId());

            Intent fillInIntent = new Intent();
            fillInIntent.putExtras(extras);
            // Make it possible to distinguish the individual on-click
            // action of a given item
            rv.setOnClickFillInIntent(R.id.ll_main, fillInIntent);
        }
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the single collection_widget_list_item layout.
        return 1;
    }

    @Override
    public long getItemId(int i) {
       // Because hasStableIds returns true, the host matches rows across refreshes by this
       // CurrencyType id.
       return selectedList.get(i).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Renders any text as a bitmap; the time parameter is just the label. Example: at density 2.0
     * a fontSize of 16 gives size 32 px and padding 32/9 = 3. The width is the text width plus 6,
     * the height is (int)(32/0.75) = 42, and the baseline sits at y = 32, leaving 10 px below it.
     */
    public Bitmap buildUpdate(String time, Context context, int color, float fontSize) {
        int size = convertDiptoPix(context, fontSize);
        int padding = size / 9;
        Bitmap myBitmap;
        Paint myPaint = new Paint();
        // The typeface is loaded from assets again on every call.
        Typeface robotoTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        myPaint.setAntiAlias(true);
        myPaint.setTypeface(robotoTypeface);
        myPaint.setColor(color);
        myPaint.setTextSize(size);
        int width = (int) (myPaint.measureText(time) + (padding * 2));
        myBitmap = Bitmap.createBitmap(width, (int) (size / 0.75), Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(myBitmap);
        myCanvas.drawText(time, padding, size, myPaint);
        return myBitmap;
    }

    /**
     * Multiplies dp by the display density and truncates, so 14 dp at 2.625 gives 36.75, which
     * becomes 36 px.
     */
    public static int convertDiptoPix(Context context, float value) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value,
                displayMetrics);
        return px;
    }
}
