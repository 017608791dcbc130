/*
 * Shows frequently asked questions fetched as a JSON array from the "faqs" endpoint under
 * AppHelper.baseUrl, with each element giving a question and an answer. The download and parsing
 * run on a background thread, and only when a network check passes. The results are handed to the
 * UI thread and appended to the list backing the adapter, and tapping a row marks it as expanded.
 */
package com.solleza.benfeito;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drben.R;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FAQ extends BaseActivity {
    ListView listView;
    FaqAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq);
        listView=(ListView)findViewById(R.id.list);
        ((TextView)findViewById(R.id.title)).setText("پرسش های رایج");
        AppHelper.applyFonts(((ViewGroup)findViewById(R.id.root)));
        final ArrayList<BlogItem> items=new ArrayList<>();
        if(AppHelper.checkNetworkAvailable(FAQ.this,true)) {
            AppHelper.toggleProgressDialog(true);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Parsing fills this separate list, so a failure partway through leaves items
                    // untouched and nothing from that response is shown.
                    final ArrayList<BlogItem> loaded = new ArrayList<>();
                    try {
                        String json = HttpRequest.get(AppHelper.baseUrl + "faqs").body();
                        JSONArray arr = new JSONArray(json);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject entry = arr.getJSONObject(i);
                            BlogItem item = new BlogItem();
                            item.text = AppHelper.optJsonString(entry, "question");
                            item.detail = AppHelper.optJsonString(entry, "answer");
                            // "0" = collapsed, "1" = answer shown
                            item.active = "0";
                            loaded.add(item);
                        }
                        // The posted Runnable runs on the UI thread after onCreate returns, and by
                        // then adapter has been assigned below.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter's list is changed only here, on the UI thread.
                                items.addAll(loaded);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        // Any failure in the request or in parsing ends here with a message; the
                        // progress dialog is still hidden below in both cases.
                        AppHelper.showMessage("اشکالی در اتصال به سرور وجود دارد.");
                    }
                    AppHelper.toggleProgressDialog(false);
                }
            }).start();
        }
        adapter=new FaqAdapter(this,R.layout.faq_item,items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only sets active to "1"; nothing in this file sets it back to "0".
                items.get(position).active = "1";
                adapter.notifyDataSetChanged();
            }
        });
    }

}
