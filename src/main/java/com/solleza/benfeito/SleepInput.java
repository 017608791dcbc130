/*
 * Lets the user set today's sleep length on two circular seek bars, hours 0–12 and minutes 0–60,
 * and stores it in the user_datas table as one count of minutes. onCreate looks for today's
 * 'sleep' row by Persian short date. If it finds one, it loads the minutes into the bars and
 * remembers the row id; otherwise recordId is -1. save then updates that row or inserts a new one,
 * and closes the screen.
 */
package com.solleza.benfeito;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drben.R;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

public class SleepInput extends BaseActivity {
    /**
     * -1 means today has no sleep row yet, so save inserts; any other value is the row id that
     * save updates.
     */
    int recordId;
    CircularSeekBar hourSeekBar,minuteSeekBar;
    TextView durationText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep_input);
        AppHelper.applyFonts((ViewGroup) findViewById(R.id.root));
        durationText=(TextView)findViewById(R.id.duration);
        ((TextView)findViewById(R.id.title)).setText("ثبت میزان خواب");
        minuteSeekBar=(CircularSeekBar)findViewById(R.id.minute);
        minuteSeekBar.setMaxProgress(60);
        minuteSeekBar.setProgress(0);
        hourSeekBar=(CircularSeekBar)findViewById(R.id.hour);
        hourSeekBar.setMaxProgress(12);
        hourSeekBar.setProgress(0);
        String today=new PersianCalendar().getPersianShortDate();
        // Matches the leading part of each stored date against today's Persian short date. Only
        // the first matching row is read.
        Cursor c=AppHelper.rawQuery("select id,value from user_datas where substr(date,0,11)=? and type='sleep'", new String[]{today});
        if(c.moveToNext()){
            int duration=c.getInt(1);
            Log.e("ContentValues", "onCreate: "+duration );
            // Splits the stored minutes, e.g. 450 gives 7 hours and 30 minutes, shown as "7:30".
            // Minutes are not zero-padded, so 425 shows "7:5".
            int hours=duration/60;
            hourSeekBar.setProgress(hours);
            int minutes=duration%60;
            minuteSeekBar.setProgress(minutes);
            recordId=c.getInt(0);
            durationText.setText(hours+":"+minutes);
        }else{
            recordId=-1;
        }
        c.close();
        hourSeekBar.invalidate();
        minuteSeekBar.invalidate();
        hourSeekBar.setSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {
            @Override
            public void onProgressChange(CircularSeekBar circularSeekBar, int progress) {
                // Both listeners rebuild the label from both bars, whichever one moved.
                durationText.setText(hourSeekBar.getProgress()+":"+minuteSeekBar.getProgress());
            }
        });
        minuteSeekBar.setSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {
            @Override
            public void onProgressChange(CircularSeekBar circularSeekBar, int progress) {
                durationText.setText(hourSeekBar.getProgress()+":"+minuteSeekBar.getProgress());
            }
        });
        minuteSeekBar.setBackGroundColor(Color.WHITE);
        hourSeekBar.setBackGroundColor(Color.WHITE);
    }
    public void save(View v){
        // For example, hour 7 and minute 30 give 450 minutes. An insert uses user_id 1, today's
        // short date and meta "{}".
        int totalMinutes=(hourSeekBar.getProgress()*60)+minuteSeekBar.getProgress();
        if(recordId==-1)
            AppHelper.execSql("insert into user_datas(user_id,type,value,date,meta)values(1,'sleep',?,?,?)", new String[]{totalMinutes+"",new PersianCalendar().getPersianShortDate(),"{}"});
        else
            AppHelper.execSql("update user_datas set value=? where id=?", new String[]{totalMinutes+"",recordId+""});
        finish();
    }

}
