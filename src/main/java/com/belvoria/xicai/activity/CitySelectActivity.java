/*
 * Lets the user pick a province and then a city from a JSON list bundled as a raw resource, and
 * hands the choice back to the caller. initData loads the array and shows the provinces. The
 * list's click handler uses the province field to tell the two stages apart, and show rebuilds the
 * title and adapter for whichever level is current. Back closes the screen without setting a
 * result, so the caller gets a cancelled result.
 */
package com.belvoria.xicai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.h.android.utils.ViewUtils;
import com.h.android.utils.annotation.V;
import com.belvoria.xicai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * 省市选择: 先选省份,再选城市
 */
public class CitySelectActivity extends XCActivity {

    @V(R.id.w_header_back)
    private TextView back;
    @V(R.id.w_header_title)
    private TextView title;
    @V(R.id.a_city_list)
    private ListView list;

    /**
     * Top-level array parsed from the raw file; each entry has a name, an id and a city array.
     */
    private JSONArray provinces;
    /**
     * Null while provinces are listed; set on the first tap, which switches later taps to city
     * selection.
     */
    private JSONObject province;

    /**
     * The caller reads province_name, province_id, city_name and city_id from the returned Intent
     * in onActivityResult for this requestCode.
     */
    public static void startCitySelector(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CitySelectActivity.class), requestCode);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        setContentView(R.layout.a_city_select);
        ViewUtils.inject(this);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (province == null) {
                province = provinces.getJSONObject(position);
                show(province.getJSONArray("city"));
                return;
            }
            // The tapped position is used directly as the array index because show lists names in
            // array order.
            JSONObject city = province.getJSONArray("city").getJSONObject(position);
            Intent data = new Intent();
            data.putExtra("province_name", province.getString("name"));
            data.putExtra("province_id", province.getString("id"));
            data.putExtra("city_name", city.getString("name"));
            data.putExtra("city_id", city.getString("id"));
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override
    public void initData() {
        Scanner scanner = new Scanner(getResources().openRawResource(R.raw.city), "UTF-8");
        // The \A delimiter makes next() return the whole stream as one string.
        provinces = JSON.parseArray(scanner.useDelimiter("\\A").next());
        scanner.close();
        show(provinces);
    }

    private void show(JSONArray items) {
        // In the city stage the title shows the chosen province's name.
        title.setText(province == null ? "选择省份" : province.getString("name"));
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            names.add(items.getJSONObject(i).getString("name"));
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }
}
