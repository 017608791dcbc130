/*
 * Profile screen that shows the user's stored measurements and contact details from
 * AppHelper.prefs and lets the user edit them. Numeric and choice values are edited in
 * SingleWizard, which is launched with a layout id and an initial value under request code 10. On
 * return, populateFields rereads prefs whatever the result, so what is shown always comes from
 * prefs. The profile photo comes from the camera under request code 20, is re-encoded into
 * tmp.jpg, and that path is kept in prefs. save stores the text fields and, when the device is
 * online, posts them from a worker thread, closing the screen on an "ok" reply.
 */
package com.solleza.benfeito;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drben.R;
import com.github.kevinsawicki.http.HttpRequest;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class Profile extends BaseActivity
{
    /**
     * These are bound in onCreate and filled by populateFields; only name, family, mobile, email
     * and idealweight are read back when saving.
     */
    EditText weightField, heightField, idealWeightField, sexField, ageField, skeletField, activityField, nameField, familyField, mobileField, emailField;
    private ImageView profileImage;

    /**
     * Every value is read from prefs, with defaults when nothing is stored. Weight and height get
     * a unit label appended, while ideal weight, activity and skeleton come from AppHelper's
     * derived helpers.
     */
    private void populateFields()
    {
        weightField.setText(AppHelper.prefs.getInt("weight", 80) + " کیلوگرم");
        heightField.setText(AppHelper.prefs.getInt("height", 80) + " سانتیمتر");
        sexField.setText(AppHelper.prefs.getString("sex", "مرد"));
        ageField.setText(AppHelper.prefs.getInt("age", 28) + "");
        idealWeightField.setText(AppHelper.idealWeight() + "");
        nameField.setText(AppHelper.prefs.getString("name", ""));
        familyField.setText(AppHelper.prefs.getString("family", ""));
        mobileField.setText(AppHelper.prefs.getString("mobile", ""));
        emailField.setText(AppHelper.prefs.getString("email", ""));
        activityField.setText(AppHelper.currentActivityLevelName());
        skeletField.setText(AppHelper.currentSkeletonName());
    }

    /**
     * All wizard launches share request code 10, so one branch in onActivityResult refreshes the
     * screen. The init extra carries the stored height as a string, or 183 if none is stored.
     */
    public void enterheight(View v)
    {
        Intent i = new Intent(Profile.this, SingleWizard.class);
        i.putExtra("layout", R.layout.height);
        i.putExtra("init", AppHelper.prefs.getInt("height", 183) + "");
        startActivityForResult(i, 10);
    }

    /**
     * Same wizard flow as enterheight, with weight defaulting to 80.
     */
    public void enterweight(View v)
    {
        Intent i = new Intent(Profile.this, SingleWizard.class);
        i.putExtra("layout", R.layout.weight);
        i.putExtra("init", AppHelper.prefs.getInt("weight", 80) + "");
        startActivityForResult(i, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // The refresh runs on any result code, including a cancelled wizard.
            case 10:
                populateFields();
                break;
            case 20:
                // A cancelled camera leaves the current image as it is.
                if(resultCode!=RESULT_OK)
                    break;
                // With no result intent, the photo is the file that selectImage named in
                // EXTRA_OUTPUT.
                String imagePath="";
                if(data==null){
                    imagePath=AppHelper.storageDir +"tmptmp.jpg";
                }
                else{

                    // The URI comes from the intent data, falling back to the EXTRA_STREAM extra;
                    // if neither holds one, a toast is shown and the screen closes.
                    Uri selectedImage = data.getData();
                    if(selectedImage==null && data.getExtras()!=null)
                        selectedImage=(Uri)data.getExtras().get(Intent.EXTRA_STREAM);
                    if(selectedImage==null)
                    {
                        AppHelper.showToast(this,"There is Problem With Your Phones Camera.");
                        finish();
                        break;
                    }
                    // The URI is turned into a file path so it can be decoded the same way as the
                    // capture file.
                    imagePath = AppHelper.getPathFromUri(Profile.this,selectedImage);

                }
                try
                {
                    // The photo is copied into tmp.jpg because tmptmp.jpg is the camera target and
                    // every new capture overwrites it.
                    File file=new File(AppHelper.storageDir + "tmp.jpg");
                    // decodeScaledBitmap is given a 400 by 300 target for the saved copy; the
                    // compress call below writes it as JPEG at quality 100.
                    Bitmap bitmap=AppHelper.decodeScaledBitmap(imagePath,400,300);
                    // decodeFile gives null for a file it cannot decode; that goes to the catch.
                    if(bitmap==null)
                        throw new IOException("Cannot decode "+imagePath);
                    OutputStream fos = new FileOutputStream(file);
                    try
                    {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                    finally
                    {
                        // Closing in finally releases the stream even if compress throws.
                        fos.close();
                    }
                    // The large bitmap is recycled once written; the 128 by 128 decode below is
                    // the one the ImageView shows.
                    bitmap.recycle();

                    bitmap= AppHelper.decodeScaledBitmap(imagePath,128,128);
                    // The path is stored only after the file is written. The image is decoded before
                    // tmp.jpg is opened, so one that cannot be decoded leaves the previous file
                    // and prefs as they were.
                    AppHelper.prefsEditor.putString("profileimage",file.getAbsolutePath());
                    AppHelper.prefsEditor.commit();
                    profileImage.setImageBitmap(null);
                    profileImage.setImageBitmap(bitmap);
                }
                catch (Exception e){
                    // Any exception from decoding, writing or committing ends here with a toast.
                    AppHelper.showToast(this,"مشکلی در ابعاد تصویر وجود دارد.");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);
        AppHelper.applyFonts((ViewGroup) findViewById(R.id.root));
        ((TextView) findViewById(R.id.profilename)).setText(AppHelper.prefs.getString("name", "نام شما"));
        TextView header = (TextView) findViewById(R.id.title);
        weightField = (EditText) findViewById(R.id.weight);
        profileImage = (ImageView) findViewById(R.id.profileimage);

         // An empty path means no photo has been saved, so Picasso is not called.
         String imgPath=AppHelper.prefs.getString("profileimage","");
        if(imgPath.length()>0)
        {
            // Picasso loads the file asynchronously and shows profile2 until the image is ready.
            Picasso.with(this)
                    .load(new File(imgPath))
                    .placeholder(R.drawable.profile2)
                    .into(profileImage);
        }

        idealWeightField = (EditText) findViewById(R.id.idealweight);
        heightField = (EditText) findViewById(R.id.height);
        sexField = (EditText) findViewById(R.id.sex);
        ageField = (EditText) findViewById(R.id.age);
        skeletField = (EditText) findViewById(R.id.skelet);
        activityField = (EditText) findViewById(R.id.activity);
        nameField = (EditText) findViewById(R.id.name);
        familyField = (EditText) findViewById(R.id.family);
        mobileField = (EditText) findViewById(R.id.mobile);
        emailField = (EditText) findViewById(R.id.email);

        header.setText("مشخصات فردی");
        AppHelper.hideKeyboard(this);
        // This runs last because it writes into every field looked up above.
        populateFields();

    }

    /**
     * Prefs are committed before any network call, so local edits persist even offline or when the
     * upload fails; idealweight is stored but not sent.
     */
    public void save(View v)
    {
        AppHelper.prefsEditor.putString("name", nameField.getText().toString());
        AppHelper.prefsEditor.putString("family", familyField.getText().toString());
        AppHelper.prefsEditor.putString("mobile", mobileField.getText().toString());
        AppHelper.prefsEditor.putString("email", emailField.getText().toString());
        AppHelper.prefsEditor.putString("idealweight",idealWeightField.getText().toString());
        AppHelper.prefsEditor.commit();

        // Offline, the screen simply closes. Online, the POST runs on a new thread, since Android
        // disallows network I/O on the main thread.
        if (AppHelper.isOnline(this))
            new Thread(new Runnable()
    {
        @Override
        public void run()
        {
            // Any exception from the request leaves the screen open and shows the same message.
            try
            {
                // buildParams supplies the common request fields, and the four text fields are
                // added to them.
                HashMap<String, String> params = AppHelper.buildParams();

                params.put("name", nameField.getText().toString());
                params.put("family", familyField.getText().toString());
                params.put("mobile", mobileField.getText().toString());
                params.put("email", emailField.getText().toString());

                // Only a body exactly equal to "ok" counts as success. finish is posted to the UI
                // thread because this code runs on the worker thread.
                if (HttpRequest.post(AppHelper.baseUrl + "profile")
                        .form(params)
                        .body().equals("ok"))
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            finish();
                        }
                    });
                }
                else AppHelper.showMessage("اشکالی در اتصال به سرور وجود دارد.");


            }
            catch (Exception ex)
            {
                // A thrown request shows the same message as a non-ok reply.
                AppHelper.showMessage("اشکالی در اتصال به سرور وجود دارد.");
            }

        }
    }).start();

            else finish();

    }

    public void selectActivity(View v)
    {
        Intent i = new Intent(Profile.this, SingleWizard.class);
        i.putExtra("layout", R.layout.activity);
        // The init is the stored activity level, with a default of 1.
        i.putExtra("init", AppHelper.prefs.getInt("activityLevel", 1) + "");
        startActivityForResult(i, 10);
    }

    public void selectAge(View v)
    {
        Intent i = new Intent(Profile.this, SingleWizard.class);
        i.putExtra("layout", R.layout.age);
        // The init joins year, month and day from prefs with hyphens; with nothing stored it is
        // "1-1-1".
        i.putExtra("init", AppHelper.prefs.getInt("year", 1) + "-" + AppHelper.prefs.getInt("month", 1) + "-" + AppHelper.prefs.getInt("day", 1));
        startActivityForResult(i, 10);
    }

    public void selectImage(View v)
    {
        Intent i=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT has the camera write the full photo to tmptmp.jpg, which onActivityResult
        // reads when no result intent comes back.
        i.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppHelper.storageDir +"tmptmp.jpg")));
        startActivityForResult(i,20);
    }

    public void selectSex(View v)
    {
        Intent i = new Intent(Profile.this, SingleWizard.class);
        i.putExtra("layout", R.layout.sex);
        // Sex is stored as text, so the stored string is passed as is, with the same default label
        // that populateFields uses.
        i.putExtra("init", AppHelper.prefs.getString("sex", "مرد"));
        startActivityForResult(i, 10);
    }

    public void selectSkelet(View v)
    {
        Intent i = new Intent(Profile.this, SingleWizard.class);
        i.putExtra("layout", R.layout.skelet);
        // The stored skeleton value, with a default of 0.
        i.putExtra("init", AppHelper.prefs.getInt("skelet", 0) + "");
        startActivityForResult(i, 10);
    }
}
