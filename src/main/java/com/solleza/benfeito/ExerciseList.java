/*
 * Lists exercises in one of two modes, chosen by the "section" extra. Without that extra, the list
 * holds one entry per distinct meta of "exercise2" posts, titled by the meta's "tag". Tapping one
 * runs a background scan that gathers that group's texts and the image file names of the matching
 * "mexercise" posts, then opens this same activity again with those names as "section". With the
 * extra, the list holds the "mexercise" posts whose image matches one of the names, each paired
 * with the text at the same index, and a tap opens Exercise subject to the registration check.
 */
package com.solleza.benfeito;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drben.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseList extends BaseActivity {
    ArrayList<BlogItem> items;
    ListView listView;
    ExerciseAdapter adapter;
    /**
     * Records which branch of onCreate filled items, so the click listener knows whether a tap
     * opens an exercise or drills into a group.
     */
    boolean sectionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exercise_list);
        AppHelper.applyFonts((ViewGroup)findViewById(R.id.root));
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(getIntent().getStringExtra("title"));
        boolean exerciseMode=getIntent().getBooleanExtra("exercise",false);
        JSONArray sectionTexts=new JSONArray();
        // A missing or malformed "texts" leaves sectionTexts empty. getString then throws, the
        // exception is caught, and that item's text stays unset.
        try {
            sectionTexts=new JSONArray(getIntent().getStringExtra("texts"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        listView=(ListView)findViewById(R.id.list);
        items=new ArrayList<>();
        String section=getIntent().getStringExtra("section");
        if(section!=null){
            sectionMode=true;
            // list the exercises whose image path contains one of the comma separated section names
            Cursor cursor= AppHelper.rawQuery("select id,title,image,video,text,meta,url from posts where type = ?",new String[]{"mexercise"});
            // Names and texts are parallel, so a row gets the text at the index of the name it
            // matched.
            while (cursor.moveToNext()){
                String img=AppHelper.asText(cursor.getString(2));
                boolean accepted=false;
                int i=0;
                // Each name is tested as a substring of the image path, and the first match wins
                // with i stopped at that name's index; e.g. section "a,b" and an image ending in
                // "/b" leave i at 1.
                for(String name:section.split(",")){
                    if (img.indexOf(name)!=-1){
                        accepted=true;
                        break;
                    }
                    i++;
                }
                if (accepted){
                    BlogItem item=new BlogItem();
                    item.id=cursor.getString(0);
                    // The int 0 is concatenated as text, so an image path p becomes p0.png.
                    item.image=img+0+".png";
                    if(exerciseMode){
                        try {
                            item.text=sectionTexts.getString(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        item.text="";
                    }
                    item.title=cursor.getString(1);
                    item.url=cursor.getString(6);
                    items.add(item);
                }
            }
            cursor.close();
        }else {
                sectionMode=false;
                // one entry per exercise group, titled by the meta "tag"
                Cursor cursor= AppHelper.rawQuery("select id,title,image,video,text,meta from posts where type = ? group by meta order by id ",new String[]{"exercise2"});
                while (cursor.moveToNext()){
                    BlogItem item=new BlogItem();
                    item.id=cursor.getString(0);
                    item.image="";
                    item.metaText=AppHelper.asText(cursor.getString(5));
                    try {
                        item.metaJson=new JSONObject(item.metaText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    item.title=AppHelper.optJsonString(item.metaJson,"tag");
                    item.text="";
                    items.add(item);
                }
                cursor.close();
        }
        adapter = new ExerciseAdapter(this, R.layout.exercise_item, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if(sectionMode){
                    // Items with id "0" do nothing when tapped. Registered users can open any
                    // item; other users can open only the first item and get the purchase prompt
                    // for the rest.
                    if (!items.get(position).id.equals("0")){
                        if (AppHelper.isRegistered){
                            Intent intent=new Intent(ExerciseList.this,Exercise.class);
                            intent.putExtra("id",items.get(position).id);
                            intent.putExtra("title",items.get(position).title);
                            startActivity(intent);
                        }else if (position==0){
                            Intent intent=new Intent(ExerciseList.this,Exercise.class);
                            intent.putExtra("id",items.get(position).id);
                            intent.putExtra("title",items.get(position).title);
                            startActivity(intent);
                        }else{
                            AppHelper.showPurchasePrompt(ExerciseList.this);
                        }
                    }
                }else {
                    // The progress dialog stays up until the background thread has finished
                    // scanning and posted the intent.
                    AppHelper.toggleProgressDialog(true);
                    // collect the image names and texts of the group's exercises, then reopen this list in section mode
                    new Thread(new Runnable() {
                        String ids="";
                        JSONArray texts=new JSONArray();
                        @Override
                        public void run() {
                            // Re-reads every "exercise2" row and keeps those whose meta string
                            // exactly equals the tapped group's metaText.
                            Cursor cursor= AppHelper.rawQuery("select id,title,image,video,text,meta from posts where type = ? ",new String[]{"exercise2"});
                            String groupMeta=items.get(position).metaText;
                            while(cursor.moveToNext()) {
                                String meta=AppHelper.asText(cursor.getString(5));
                                if(meta.equals(groupMeta)){
                                    texts.put(AppHelper.asText(cursor.getString(4)));
                                    // The exercise2 post's title is looked up among the
                                    // "mexercise" posts. Appending "notvalid" when none exists
                                    // keeps one name per text, so names and texts stay aligned by
                                    // index for section mode.
                                    Cursor cur = AppHelper.rawQuery("select id,title,image,video,text,meta from posts where type=? and title=?", new String[]{"mexercise", cursor.getString(1)});
                                    if (!cur.moveToNext()) {
                                        ids += "notvalid,";
                                    } else {
                                        String image = AppHelper.asText(cur.getString(2));
                                        // Keeps only the part after the last slash, so "x/y/run"
                                        // becomes "run"; a path with no slash stays whole, because
                                        // lastIndexOf gives -1 and substring then starts at 0.
                                        image = image.substring(image.lastIndexOf("/")+1);
                                        ids += image + ",";
                                    }
                                    cur.close();
                                }
                            }
                            cursor.close();
                            if(ids.length()>0){
                                // Drops the trailing comma, so "a,b," becomes "a,b". When no rows
                                // match, ids stays empty.
                                ids=ids.substring(0,ids.length()-1);
                            }
                            // startActivity runs on the UI thread; ids and texts are fields of the
                            // outer Runnable, so this inner Runnable can read them after the loop.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(ExerciseList.this, ExerciseList.class);
                                    intent.putExtra("section", ids);
                                    intent.putExtra("exercise",true);
                                    intent.putExtra("texts",texts.toString());
                                    intent.putExtra("title", items.get(position).title);
                                    startActivity(intent);
                                }
                            });
                            AppHelper.toggleProgressDialog(false);
                        }
                    }).start();

                }
            }
        });
    }

}
