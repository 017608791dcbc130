/*
 * Shows one post chosen by the id extra, loading its title, body and active flag from the posts
 * table. The body is rendered as HTML when it contains a closing tag. The user can toggle the star
 * flag through AppHelper and share the shown text.
 */
package com.solleza.benfeito;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuView;
import com.drben.R;

public class Blog extends BaseActivity {

    String postId;
    TextView title, secondTitle;
    TextView contentView;
    ImageView starIcon;
    String activeFlag;
    MaterialMenuView menuIcon;
    public void edit(View v) {
    }

    public void index(View v) {
        // AppHelper.togglePostActive returns the new flag; only "1" shows the filled star.
        activeFlag = AppHelper.togglePostActive(postId);
        if (activeFlag.equals("1"))
            starIcon.setImageResource(R.drawable.star);
        else
            starIcon.setImageResource(R.drawable.star_off);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog);
        menuIcon= (MaterialMenuView) findViewById(R.id.sidemenuIcon);
        // The menu icon acts as back and closes this screen.
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("مقالات");
        secondTitle = (TextView) findViewById(R.id.secondtitle);

        starIcon = (ImageView) findViewById(R.id.index);
        contentView = (TextView) findViewById(R.id.content);
        postId = getIntent().getStringExtra("id");
        Cursor c = AppHelper.rawQuery("select title,text,active from posts where id =?", new String[]{postId});
        // Only the first matching row is used; with no match, title, body and star stay as the
        // layout sets them.
        if (c.moveToNext()) {
            secondTitle.setText(c.getString(0));
            String text = AppHelper.asText(c.getString(1));
            // Any "</" is taken as HTML markup; otherwise the text is set as is, so its characters
            // are not parsed as tags.
            if (text.indexOf("</") != -1) {
                this.contentView.setText(Html.fromHtml(text));
            } else {
                this.contentView.setText(text);

            }

            activeFlag = c.getString(2);
            // A null flag counts as inactive.
            if (activeFlag == null)
                activeFlag = "0";
            if (activeFlag.equals("1"))
                starIcon.setImageResource(R.drawable.star);
            else
                starIcon.setImageResource(R.drawable.star_off);
        }
        c.close();
        AppHelper.applyFonts((ViewGroup) findViewById(R.id.root));
    }

    public void share(View v) {
        // After HTML rendering, toString yields the text without tags.
        String shareBody = this.contentView.getText().toString();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "BenFeito");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "BenFeito"));
    }
}
