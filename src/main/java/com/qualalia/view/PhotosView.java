package com.qualalia.view;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualalia.activities.MainMenu;
import com.qualalia.activities.SettingsActivity;
import com.qualalia.controller.DbManager;
import com.qualalia.controller.MyViewFlipper;
import com.qualalia.controller.TabView;
import com.qualalia.model.DueDate;

/**
 * This class is responsible for displaying the view for the photos tab
 * 
 */
public class PhotosView implements TabView{

    /** The view object of this tab */
    private View v;

    /** The ViewFlipper object that toggles between the invalid_date and valid view */ 
    private MyViewFlipper vf;

    /** Reference to the parent activity */
    private MainMenu ctx;

    /** An Imageview to present the photo on screen */
    private ImageView photoImage;

    /** A textview to show what week is being displayed*/
    private TextView weekText;

    /** A dialog that confirms if you wish to replace an image that exists */
    private AlertDialog imageDeleteWarning;

    /** A dialog that confirms if you wish to delete an image that exists */
    private AlertDialog deleteImageWarning;

    /** A dialog that is shown when the external storage is not accessible */
    private AlertDialog externalStorageWarning;

    /** The current week being shown */
    private int week;

    /** The offset from this week and the week being shown */
    private int week_offset = 0;

    /** A Dialog that asks whether to take a picture from a camera or from a file */
    private AlertDialog selectPhotoSource;

    /** Reference to the SQLite Database manager class */
    private DbManager db;

    /**
     * Creates a new PhotosView object.
     * @param ctx reference to the parent activity
     */
    public PhotosView(MainMenu ctx){
        this.ctx = ctx;
        this.db = ctx.getDb();
        vf = new MyViewFlipper(ctx);

        LayoutInflater li = (LayoutInflater) ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        v = li.inflate(R.layout.photos, null);

        View invalid_date = getInvalidDateView();

        ImageButton take_photo = (ImageButton) v.findViewById(R.id.photos_take_photo);
        take_photo.setOnClickListener(getTakePhotoListener());

        photoImage = (ImageView) v.findViewById(R.id.photos_photo);

        weekText = (TextView) v.findViewById(R.id.photos_date_display);

        ImageButton next_btn = (ImageButton) v.findViewById(R.id.photos_next_week);
        next_btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // updateData must run before updateDisplay, because the display reads the week
                // that calculateWeek sets.
                week_offset++;
                checkWeekOffsetBounds();
                updateData();
                updateDisplay();
            }
        });

        ImageButton prev_btn = (ImageButton) v.findViewById(R.id.photos_previous_week);
        prev_btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Going below week 1 wraps to week 42 through checkWeekOffsetBounds.
                week_offset--;
                checkWeekOffsetBounds();
                updateData();
                updateDisplay();
            }
        });

        ImageButton delete_photo = (ImageButton) v.findViewById(R.id.photos_delete_photo);
        delete_photo.setOnClickListener(deletePhotoListener());

        loadOverwriteAlertDialog();
        loadExternalStorageWarning();
        loadSelectPhotoSourceDialog();
        loadDeleteImageWarningDialog();

        // The "valid" page goes in first and "invalid" second; updateDisplay moves between them
        // with showNext and showPrevious, so this order matters.
        vf.addView(v, "valid");
        vf.addView(invalid_date, "invalid");
    }

    /**
     * Creates and returns the view that is displayed when a date is not set
     */
    private View getInvalidDateView(){
        View invalid_date = View.inflate(ctx, R.layout.invalid_date, null);
        ((TextView)invalid_date.findViewById(R.id.invalid_tab_name)).setText("Photos");

        Button set_date = (Button) invalid_date.findViewById(R.id.invalid_set_date_btn);
        set_date.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent settings_intent = new Intent(ctx, SettingsActivity.class);
                // Request code 1 keeps this result apart from the photo requests, which use 3 and
                // 4.
                ctx.startActivityForResult(settings_intent, 1);
            }
        });
        return invalid_date;
    }

    /**
     * Loads the dialog that allows the user to chose whether to take a picture using the camera
     * or to choose a picture from the image gallery
     */
    private void loadSelectPhotoSourceDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("Select Photo Source");
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setMessage("Do you wish to take a new photo or select one from your library?")
            .setCancelable(false)
            .setPositiveButton("Camera", new DialogInterface.OnClickListener() {					
                public void onClick(DialogInterface dialog, int id) {
                    //the Droid2 and DroidX use a separate capture path that inserts
                    //the image through MediaStore.Images.Media.insertImage(..) first
                    if(Build.MODEL.equalsIgnoreCase("Droid2") || Build.MODEL.equalsIgnoreCase("DroidX")){
                        startCameraForDroid();
                    } else {
                        startCamera();
                    }
                    dialog.cancel();
                }
            })
            .setNegativeButton("Library", new DialogInterface.OnClickListener() {					
                public void onClick(DialogInterface dialog, int id) {
                    startGallery();
                    dialog.cancel();

                }
            });
        selectPhotoSource = builder.create();
    }

    /**
     * Creates an AlertDialog that display a warning when there aren't any external storage
     * devices recognized by the OS
     */
    private void loadExternalStorageWarning(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage("You must install an external storage device (sd-card)")
            .setNeutralButton("OK", new DialogInterface.OnClickListener() {         	
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        externalStorageWarning = builder.create();
    }

    /**
     * Loads AlertDialog to warn the user when an image already exists on this week
     */
    private void loadOverwriteAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage("Are you sure you want to overwrite the current image?")
            .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                // "Yes" sits on the negative button and "No" on the positive one, so the labels,
                // not the button roles, carry the meaning. The stored image for this week is
                // removed before a source is chosen, so the week has no image until a new one is
                // added.
                public void onClick(DialogInterface dialog, int id) {
                    //okay to set the photo
                    db.open();
                    db.removeImage(week);
                    db.close();
                    selectPhotoSource.show();
                    dialog.cancel();
                }
            })
            .setPositiveButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                }
            });
        imageDeleteWarning = builder.create();
    }

    /**
     * Loads the AlertDialog that confirms the deletion of this weeks photo
     */
    private void loadDeleteImageWarningDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("Confirm Delete");
        builder.setMessage("Are you sure you want to delete this weeks photo?");
        builder.setNegativeButton("YES", new DialogInterface.OnClickListener() {
            // Same button swap as the overwrite dialog; updateDisplay after removal shows the
            // default picture for this week.
            public void onClick(DialogInterface dialog, int which) {
                db.open();
                db.removeImage(week);
                db.close();
                updateDisplay();
                dialog.cancel();
            }
        });
        builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        deleteImageWarning = builder.create();
    }

    /**
     * Returns an listener that asks to confirm the deletion of this weeks photo
     * when the delete photo button is pressed
     */
    private View.OnClickListener deletePhotoListener(){
        return new View.OnClickListener() {
            public void onClick(View v) {
                // The confirmation appears only when this week has a stored image; otherwise the
                // click does nothing.
                Uri imageUri = db.open().getImageUri(week);
                db.printImageTable();
                db.close();
                if(imageUri != null){
                    deleteImageWarning.show();
                }
            }
        };
    }

    /**
     * Checks the storage state of the SD card (if present)
     * 
     * return true if it is possible to read and write to the external storage
     */
    private boolean externalStorageAvailable(){

        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        // "mounted" and "mounted_ro" are the values of Environment.MEDIA_MOUNTED and
        // MEDIA_MOUNTED_READ_ONLY. Read-only media counts as unavailable, because new photos are
        // written to external media.
        String state = Environment.getExternalStorageState();

        if ("mounted".equals(state))
        {mExternalStorageAvailable = mExternalStorageWriteable = true;
        }
        else if ("mounted_ro".equals(state))
        {mExternalStorageAvailable = true;
        mExternalStorageWriteable = false;
        }
        else
        {mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        return (mExternalStorageAvailable && mExternalStorageWriteable);
    }

    /**
     * Returns a OnClickListener that performs the image selection process to this weeks
     * image
     */
    private View.OnClickListener getTakePhotoListener(){
        return new View.OnClickListener() {
            public void onClick(View v) {
                if(!externalStorageAvailable()){
                    externalStorageWarning.show();

                } else {
                    db.open();
                    //check if image exists on this week
                    if(db.imageExists(week)){
                        // The database is closed on both branches before a dialog opens, since the
                        // dialogs' handlers open it again.
                        db.close();
                        imageDeleteWarning.show();
                    } else{
                        db.close();
                        selectPhotoSource.show();
                    }
                }
            }
        };
    }

    /**
     * Launches the image gallery activity and awaits the URL of the image
     * that was selected. The result of this call will be handled by the
     * onActivityResult(..) method of the main menu
     */
    private void startGallery(){

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 4 marks a gallery pick and 3 marks a camera capture.
        ctx.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 4);
    }

    /**
     * Launches the camera activity and awaits the URLs address of the
     * picture that was taken. The result of this call will be handled by 
     * the onActivityResult(..) method of the main menu
     */
    private void startCamera(){
        ContentValues values = new ContentValues();
        // A week of 12 gives the title "week12".
        values.put(MediaStore.Images.Media.TITLE, "week" + String.valueOf(this.week));
        values.put(MediaStore.Images.Media.DESCRIPTION,"photo for this week");
        // The MediaStore entry is created first so the camera writes into a known URI. That URI is
        // recorded for this week before the camera starts, so the row exists however the capture
        // ends.
        Uri imageUri = ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        db.open();
        db.addImage(week, imageUri);
        db.close();

        ctx.startActivityForResult(intent, 3);
    }

    /**
     * Inserts a 1x1 placeholder image into the MediaStore and launches the
     * camera activity with the URI of that image as output. Used for the
     * Droid2 and DroidX. The result of this call will be handled by
     * the onActivityResult(..) method of the main menu
     */
    private void startCameraForDroid(){
        // A 1x1 bitmap is stored only to create a MediaStore entry whose URI the camera is asked
        // to write to.
        Bitmap temp_image = Bitmap.createBitmap(1,1, Bitmap.Config.RGB_565);
        String uri_path = MediaStore.Images.Media.insertImage(ctx.getContentResolver(), temp_image,
                "week" + String.valueOf(this.week), 
                "photo for this week");
        if(uri_path == null){
            return;
        }

        // insertImage returns the URI as a string, and it is parsed back for EXTRA_OUTPUT and the
        // database.
        Uri imageUri = Uri.parse(uri_path);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        db.open();
        db.addImage(week, imageUri);
        db.close();
        ctx.startActivityForResult(intent, 3);
    }

    /**
     * Checks the bounds of the week being shown on screen. If the week isn't
     * between 1 and 42 it resets the week to the other end of the scale
     */
    private void checkWeekOffsetBounds(){
        // The +1 matches calculateWeek, so week equals week_due plus week_offset. For example,
        // pregnancy week 10 gives week_due 11. An offset of 32 (week 43) wraps to 1 - 11 = -10,
        // which is week 1. An offset of -11 (week 0) wraps to 42 - 11 = 31, which is week 42.
        int week_due = ctx.getGlobal().getDueDate().getWeekOfPregnancy()+ 1;
        if(week_offset + week_due < 1){
            week_offset = 42 - week_due;
        } else if(week_offset + week_due > 42){
            week_offset = 1 - week_due;
        }
    }

    /**
     * Calculates the proper week depending on current week offset from
     * today's date
     */
    private void calculateWeek(){
        DueDate dueDate = ctx.getGlobal().getDueDate();	
        // Pregnancy week 10 with an offset of -2 gives week 9 after the increment below.
        this.week = dueDate.getWeekOfPregnancy() + this.week_offset;
        week++; //to start counting at week 1 and not 0
    }


    /**
     * {@inheritDoc}
     */
    public View getView() {
        // The flipper, not the photo page, is the tab's view, so both pages live inside the tab.
        return vf;
    }

    /**
     * {@inheritDoc}
     */
    public void updateDisplay() {
        // Pages switch only when the due date state and the shown page disagree; the week text and
        // image are refreshed only on the valid page.
        if(ctx.getGlobal().getDueDate().isInvalidDate()
                && vf.isCurrentView("valid")){
            vf.showNext();
        } else {
            if(!ctx.getGlobal().getDueDate().isInvalidDate()
                    && vf.isCurrentView("invalid")){
                vf.showPrevious();
            }
            // Uses the week from the last updateData call, so callers recalculate first after
            // changing the offset or the due date.
            weekText.setText("Week "+String.valueOf(this.week));

            Uri imageUri = db.open().getImageUri(week);

            db.close();

            if(imageUri==null){
                setDefaultImage();
            } else {
                // The previous bitmap is released before the next photo is decoded.
                photoImage.setImageBitmap(null);
                System.gc();
                // FIT_CENTER keeps the photo's aspect ratio, while the placeholder uses FIT_XY to
                // fill the view.
                photoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                photoImage.setImageURI(imageUri);
            }
        }
    }

    /**
     * Sets the default background image depending on orientation
     */
    @SuppressWarnings("deprecation")
    private void setDefaultImage(){
        photoImage.setScaleType(ImageView.ScaleType.FIT_XY);

        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        //pick the image for landscape or portrait orientation
        if( display.getOrientation() == 1 || display.getOrientation() == 3){
            // getOrientation returns the screen rotation; 1 is Surface.ROTATION_90 and 3 is
            // Surface.ROTATION_270. Every other rotation gets the portrait image.
            photoImage.setImageResource(R.drawable.nopicture_landscape);
        } else {
            photoImage.setImageResource(R.drawable.nopicture);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void updateData() {
        calculateWeek();
    }

    /**
     * Recalculates the week to be shown and then stores the
     * specified imageUri for that week
     * @param imageUri a reference to the image that has been loaded
     */
    public void updateData(Uri imageUri) {
        // The week is recalculated first so the image is stored under the week currently shown.
        calculateWeek();
        db.open();
        db.addImage(week, imageUri);
        db.close();
    }

    /**
     * {@inheritDoc}
     */
    public void onBackButton() {
        // Back closes the whole activity, not just this tab.
        ctx.finish();
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasFocus() {
        // The tag must match the one the tab host registered for this tab.
        return ctx.getTabHost().getCurrentTabTag().equals("photos");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finalize() {
        // Drops the bitmap reference when this object is collected; any Throwable from
        // super.finalize is ignored.
        photoImage.setImageBitmap(null);
        System.gc();
        try {
            super.finalize();
        } catch (Throwable e) {
        }
    }
}
