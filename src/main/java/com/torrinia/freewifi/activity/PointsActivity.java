/*
 * Shows the current user's credit total and a list of point entries that the calling screen passes
 * as a Serializable extra under INTENT_POINTS_DETAIL. onCreate closes the screen at once when App
 * has no current user. Otherwise it formats the credit and appends the received list to
 * PointsListAdapter, which renders each Point as a description, a signed amount and a date.
 */
package com.torrinia.freewifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrinia.freewifi.App;
import com.torrinia.freewifi.R;
import com.torrinia.freewifi.User;
import com.torrinia.freewifi.util.StringUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 积分信息详情界面
 */
public class PointsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key shared with MyActivity, which puts its ArrayList of Point under it.
     */
    public static final String INTENT_POINTS_DETAIL = "points_detail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points);
        // 初始化Title view
        setTitle(R.mipmap.arrow_left, R.string.title_points, 0);
        findViewById(R.id.points_num_layout).setOnClickListener(this);
        // 初始化积分列表
        ListView pointsList = (ListView) findViewById(R.id.points_list);
        PointsListAdapter listAdapter = new PointsListAdapter();
        pointsList.setAdapter(listAdapter);
        // 初始化积分文本
        App app = (App) getApplication();
        User user = app.getCurrentUser();
        if (user != null) {
            TextView pointsView = (TextView) findViewById(R.id.points_num);
            pointsView.setText(StringUtil.formatCredit(user.getCredit()));

            // 加载数据
            Intent intent = getIntent();
            if (intent == null) {
                // Returning here leaves the credit shown and the list empty.
                return;
            }
            Serializable points = intent.getSerializableExtra(INTENT_POINTS_DETAIL);
            if (points != null) {
                // The cast is unchecked; it relies on the sender having put an ArrayList whose
                // elements are Point.
                ArrayList<Point> pointList = (ArrayList<Point>) points;
                listAdapter.appendPoints(pointList);
            }
        } else {
            // Without a current user there is no credit to show, so the screen closes immediately.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.points_num_layout) {
        }
    }

    /**
     * 数据结构，表示积分明细
     */
    public static class Point implements Serializable {
        private String desc;
        private int points;
        /**
         * Milliseconds since the epoch; formatTime turns it into a yyyy-MM-dd date.
         */
        private long date;

        public Point(String desc, int points, long date) {
            this.desc = desc;
            this.points = points;
            this.date = date;
        }

        public String getDesc() {
            return desc;
        }

        public int getPoints() {
            return points;
        }

        public long getDate() {
            return date;
        }
    }

    /**
     * 积分明细列表Adapter
     */
    class PointsListAdapter extends BaseAdapter {
        /**
         * A SimpleDateFormat built from a pattern alone uses the device's default locale and time
         * zone, so the day shown depends on the device: 0 is 1970-01-01 in UTC but 1969-12-31 in a
         * zone west of UTC.
         */
        final DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
        List<Point> pointList = new ArrayList<>();

        public void appendPoints(List<Point> points) {
            // Null or empty input is ignored; otherwise entries go after the existing ones, and
            // notifyDataSetChanged makes the ListView redraw.
            if (points != null && points.size() > 0) {
                this.pointList.addAll(points);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return pointList.size();
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            int size = pointList.size();
            if (size > 0) {
                // getCount reports size, so the positions the list asks for are below size and the
                // modulo leaves them unchanged; an empty list returns null.
                item = pointList.get(position % size);
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (convertView == null) {
                v = getLayoutInflater().inflate(R.layout.view_point_list_item, null);
            }
            // The holder is taken from the view's tag when one is set; otherwise the three text
            // views are looked up in the row.
            Object tag = v.getTag();
            Holder holder = null;
            if (tag == null) {
                holder = new Holder();
                holder.descView = (TextView) v.findViewById(R.id.item_points_desc);
                holder.pointView = (TextView) v.findViewById(R.id.item_points_num);
                holder.timeView = (TextView) v.findViewById(R.id.item_points_time);
            } else {
                holder = (Holder) tag;
            }
            int size = pointList.size();
            // Same index rule as getItem: within getCount the modulo changes nothing, and with an
            // empty list getCount is 0 so no row is requested.
            int index = size > 0 ? (position % size) : position;
            Point point = pointList.get(index);
            holder.descView.setText(point.getDesc());
            holder.timeView.setText(formatTime(point.getDate()));
            holder.pointView.setText(formatPoint(point.getPoints()));
            return v;
        }

        private String formatPoint(int point) {
            StringBuilder sb = new StringBuilder();
            // Positive amounts get "+ " and negative ones "- " in front of the absolute value, and
            // zero gets no sign: 5 gives "+ 5 pts", -3 gives "- 3 pts", 0 gives "0 pts".
            if (point > 0) {
                sb.append("+ ");
            } else if (point < 0) {
                sb.append("- ");
            }
            // 符号已在前面添加，这里只显示绝对值
            sb.append(Math.abs(point));
            sb.append(" pts");
            return sb.toString();
        }

        private String formatTime(long time) {
            Date date = new Date(time);
            return DATE_FORMATTER.format(date);
        }

        class Holder {
            TextView descView;
            TextView pointView;
            TextView timeView;
        }
    }
}
