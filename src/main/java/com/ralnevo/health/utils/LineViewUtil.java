/*
 * Fetches the logged-in user's weight records with a Volley POST and draws them as an area line
 * chart inside the RelativeLayout given to the constructor. showLineView adds a legend entry and
 * then calls getData. A state-1000 response puts the records into data, and initWeight then turns
 * each record into a weight value and a month-day label, sets up the renderer, and adds a new
 * chart view to line_area. The day of the last record drawn is kept in time and is sent back as
 * the "time" parameter on later requests.
 */
package com.ralnevo.health.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.WeightListEntity;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.utils.lineview.chart.PointStyle;
import com.ralnevo.health.utils.lineview.common.ChartFactory;
import com.ralnevo.health.utils.lineview.model.CategorySeries;
import com.ralnevo.health.utils.lineview.model.XYMultipleSeriesDataset;
import com.ralnevo.health.utils.lineview.renderer.XYMultipleSeriesRenderer;
import com.ralnevo.health.utils.lineview.renderer.XYSeriesRenderer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页体重曲线图
 */
public class LineViewUtil {

    /**
     * Used by dealDate both to parse a day string and to format it again, so day strings are
     * expected as year-month-day joined by dashes.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Holds one label per record, in the same order as data, and is rebuilt on each initWeight
     * call.
     */
    private String[] x_values;
    /**
     * Stays empty until the first records are drawn, so the first request sends no "time" field.
     */
    private String time = "";
    /**
     * Holds the raw elements of the response's data list. It is replaced only when a response
     * holds records, so an empty response leaves the previous records in place.
     */
    List<WeightListEntity> data = new ArrayList<WeightListEntity>();
    private boolean isLast = false;
    private boolean isFirst = true;
    private RelativeLayout line_area;

    public LineViewUtil(RelativeLayout line_area) {
        this.line_area = line_area;
    }


    /**
     * The chart is added later, inside the response callback, so nothing appears when this method
     * returns.
     */
    public void showLineView(Context context) {

        explains.add(new String[]{"绿色"});
        getData(context);

    }

    /**
     * Holds one weight array per series. initWeight clears it and adds exactly one array, which
     * the series loop reads back by index.
     */
    List<double[]> y_values = new ArrayList<double[]>();
    /**
     * initWeight reads only element 0 of colors and of explains, whatever their length.
     */
    List<int[]> colors = new ArrayList<int[]>();
    List<String[]> explains = new ArrayList<String[]>();
    /**
     * Indexed by the series loop counter, which runs once because only one series colour is
     * defined.
     */
    String[] titles = new String[]{"体重"};

    private void getData(final Context context) {
        // Offline: shows a toast and sends no request, so the chart is not drawn or refreshed.
        if (!HealthApp.netWorkAbleUse) {
            MessageUtils.showToast("请检查您的网络");
            return;
        }
        RequestManager requestManager = RequestManager.getInstance(context);
        StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.weightList, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Map<Object, Object> data_res = JSONObject.parseObject(s, Map.class);
                Integer state = (Integer) data_res.get("state");
                // State 1000 means the data can be drawn, 1004 shows a system-error toast, and any
                // other state shows a no-permission toast.
                if (state == 1000) {
                    List<WeightListEntity> weights = (List<WeightListEntity>) data_res.get("data");
                    // With no records, initWeight still runs and redraws the records already held,
                    // or returns if there are none.
                    if (weights == null || weights.size() <= 0) {
                        isLast = true;
                    } else {
                        data.clear();
                        data.addAll(weights);
                    }
                    initWeight(context);
                } else if (state == 1004) {
                    MessageUtils.showToast("系统异常,稍后重试");
                } else {
                    MessageUtils.showToast("您无此权限");
                }
            }
        }, new Response.ErrorListener() {
            // Network failures are ignored, so no chart and no message appear.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", LoginInfo.getInstance(context).getUserid());
                params.put("usertoken", LoginInfo.getInstance(context).getUsertoken());
                if (!TextUtils.isEmpty(time)) {
                    params.put("time", time);
                }
                return params;
            }
        };
        requestManager.addToRequestQueue(request, getClass().getSimpleName());
    }

    private void initWeight(Context context) {
        // Nothing to draw without records. This also covers a first response that came back empty.
        if (data == null || data.size() <= 0) {
            return;
        }
        y_values.clear();
        double[] day_list = new double[data.size()];
        x_values = new String[data.size()];


        for (int i = 0; i < data.size(); i++) {
            // The generic fastjson parse leaves each list element as a JSON object, not a
            // WeightListEntity, so it is turned back into JSON text and parsed into the entity
            // type.
            String str = String.valueOf(data.get(i));
            WeightListEntity entity = JSON.parseObject(str, WeightListEntity.class);
            // The last record's day is saved so that the next request's time parameter carries it.
            if (i == data.size() - 1) {
                time = entity.getDay();
            }
            // Weights come as strings, and a non-numeric one throws NumberFormatException from
            // this callback.
            day_list[i] = Double.parseDouble(entity.getWeight());
            x_values[i] = dealDate(entity.getDay());
        }

        y_values.add(day_list);
        colors.add(new int[]{Color.rgb(77, 69, 133)});
        // One colour here, so length is 1 and exactly one series renderer and one series are
        // built.
        int[] mSeriescolors = new int[]{Color.rgb(230, 187, 13)};

        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        int length = mSeriescolors.length;
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(mSeriescolors[i]);
            r.setFillPoints(true);

            r.setPointStyle(PointStyle.CIRCLE);
            r.setLineWidth(4);
            r.setChartValuesTextSize(16);//点上的数字
            renderer.addSeriesRenderer(r);
        }
        renderer.setPointSize(3);
        renderer.setAxisTitleTextSize(30);
        renderer.setChartTitleTextSize(30);
        renderer.setLabelsTextSize(30);
        renderer.setLegendTextSize(30);
        renderer.setMargins(new int[]{50, 50, 50, 50});

        //设置坐标轴标题
        renderer.setXTitle("时间");
        renderer.setYTitle("");

        // X range 0 to 7 keeps about seven points in view at once, and labels start at x = 1. Y is
        // fixed at 40 to 90, so weights outside that band lie outside the visible range.
        renderer.setXAxisMin(0);
        renderer.setXAxisMax(7);
        renderer.setYAxisMin(40);
        renderer.setYAxisMax(90);

        renderer.setAxesColor(Color.rgb(77, 69, 133));//x,y轴
        renderer.setXLabelsColor(Color.WHITE);//X轴标签颜色
        renderer.setYLabelsColor(0, Color.WHITE);//Y轴标签颜色
        for (int i = 0; i < x_values.length; i++) {
            // Labels go at x = i + 1, so record 0 is labelled at 1, leaving x = 0 as the left
            // edge.
            renderer.addXTextLabel(i + 1, x_values[i]);
        }

        renderer.setLabelsColor(Color.WHITE);

        renderer.setTextTypeface("sans_serif", Typeface.BOLD);

        renderer.getSeriesRendererAt(0).setDisplayChartValues(true);//点上的数字

        // No automatic X labels are requested, so only the date text labels added above are shown.
        renderer.setXLabels(0);
        renderer.setYLabels(15);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setPanEnabled(true, false);
        renderer.setZoomEnabled(false, false);
        renderer.setZoomButtonsVisible(false);
        renderer.setScaleLineEnabled(false);
        renderer.setScaleRectHeight(60);
        renderer.setScaleRectWidth(150);
        //设置图例上文字大小
        renderer.setExplainTextSize1(20);
        renderer.setExplainTextSize2(20);
        // Panning is limited to x from 0 to the record count plus 1. For example, 10 records allow
        // scrolling the 7-wide window across 0 to 11, and the y axis does not pan.
        renderer.setPanLimits(new double[]{0, x_values.length + 1, 0, 0});
        renderer.setShowGrid(true);//网格显示
        renderer.setDisplayValue0(true);
        // 设置连成的线的总数
        XYMultipleSeriesDataset mXYMultipleSeriesDataset = new XYMultipleSeriesDataset();
        // Runs once. It pairs titles[i] with y_values.get(i), and each point gets the same colour
        // and legend text.
        for (int i = 0; i < length; i++) {

            CategorySeries series = new CategorySeries(titles[i]);

            double[] v = y_values.get(i);
            int[] c = colors.get(0);
            String[] e = explains.get(0);
            int seriesLength = v.length;
            for (int k = 0; k < seriesLength; k++) {
                series.add(v[k], c[0], e[0]);
            }

            mXYMultipleSeriesDataset.addSeries(series.toXYSeries());
        }
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.rgb(29, 28, 36));
        renderer.setMarginsColor(Color.rgb(29, 28, 36));
        View chart = ChartFactory
                .getAreaChartView(context, mXYMultipleSeriesDataset, renderer,
                        (float) 0.5);
        chart.setBackgroundColor(context.getResources().getColor(R.color.bg_title));
        // Each successful load adds another chart view, and views already in line_area are not
        // removed here.
        line_area.addView(chart);
    }

    /**
     * Returns "" for an empty or unparseable day. Otherwise it returns month-day, and the
     * parse-and-format round trip pads single digits, so month 3 day 5 becomes 03-05.
     */
    private String dealDate(String date) {
        String s = "";
        if (TextUtils.isEmpty(date)) {
            return s;
        }
        try {
            Date d = sdf.parse(date);
            String strDate = sdf.format(d);
            String[] chs = strDate.split("-");
            s = chs[1] + "-" + chs[2];
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

}
