/*
 * Shows a form that asks for the weights of a towing vehicle and a trailer and, when asked, tells
 * which driving-licence classes the combination needs. onCreate reads the option and settings
 * files through the shared application object. It then calls PaintScreen to build the form, first
 * from the user settings and, as a fallback, from the main settings, and adds the result to the
 * content layout. PaintScreen keeps the created input views in fields and gives them the fixed IDs
 * declared below, which onClick and a global layout listener use to find them again. onClick
 * checks the inputs in a fixed order and then shows a dialog naming the required classes.
 */
package at.dorvimex.ProDApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import at.dorvimex.ProDApp.globals.GlobalMethods;

import java.io.InputStream;

public class AnhaengerActivity extends Activity implements OnClickListener {
    /**
     * These widget fields are reassigned by each PaintScreen run and point to the views of the
     * most recently built form, whether or not that form was added to the screen.
     */
    EditText ET_z_hg;
    EditText ET_z_eg;
    EditText ET_z_al;
    CheckBox CB_z_gel;
    EditText ET_a_hg;
    EditText ET_a_mg;
    Button ButtonAuswert;
    CheckBox CB_a_geb;
    /**
     * Fixed IDs set on the dynamically created inputs. onClick and the layout listener find the
     * views only through these constants, so the values must stay distinct from each other and
     * from the literal 10013 used for the background image.
     */
    public final int ID_ET_z_hg=10111;
    public final int ID_ET_z_eg=10112;
    public final int ID_ET_z_al=10113;
    public final int ID_ET_a_hg=10114;
    public final int ID_ET_a_mg=10115;
    public final int ID_CB_z_gel=10116;
    public final int ID_CB_a_geb=10117;

    //global stuff start===========================================================================================
    private Boolean IsUser;
    /**
     * Layout returned by PaintScreen and attached under mContentLayout; DoRePaint replaces it.
     */
    private RelativeLayout mDynamicLayout;
    /**
     * Application object obtained by casting getApplicationContext. It holds the settings, cached
     * bitmaps and helper methods shared with the rest of the app, so the cast in onCreate throws
     * unless GlobalMethods is the application class.
     */
    private GlobalMethods mGlobal;
    private RelativeLayout mContentLayout;
    private ImageView mHeaderImg;
    private ImageView mFootImg;
    private ScrollView mMainScrollView;

    /**
     * The layout views are looked up first because PaintScreen writes into the header and footer
     * image views. The options and settings are read before PaintScreen, which reads flags such as
     * PicFix from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anhaenger);

        //global stuff start===========================================================================================
        mContentLayout = findViewById(R.id.rlContent);
        mHeaderImg= findViewById(R.id.ivHeader);
        mFootImg= findViewById(R.id.ivFooter);
        mMainScrollView = findViewById(R.id.scrvContent);
        mGlobal=((GlobalMethods)getApplicationContext());
        mGlobal.ProgramFolder="file:///android_asset/";
        mGlobal.Options.ClearOptions();
        mGlobal.Options.ReadOptions();

        // The main settings are required: if they cannot be read, an error dialog is shown and the
        // activity is finished. The user settings are optional; when they fail to read, or
        // PaintScreen cannot build a form from them, the user files are deleted and the form is
        // built from the main settings instead.
        if(mGlobal.MainSettings.ReadSettings(false)){
            //wenn alles in ordnung ist, hier weitermachen...
            IsUser=false;
            // IsUser becomes true only when the user settings are read and PaintScreen also
            // returns a layout for them.
            if(mGlobal.UserSettings.ReadSettings(true)){
                mDynamicLayout=PaintScreen(true, mHeaderImg, mFootImg, mMainScrollView, this, this, true);
                if (mDynamicLayout==null){
                    mGlobal.DeleteUserFiles();
                } else{
                    IsUser = true;
                    mContentLayout.addView(mDynamicLayout);
                }
            } else{
                mGlobal.DeleteUserFiles();
            }
            // Only on the fallback path is the scroll view made focusable in touch mode and given
            // focus, so none of the dynamically created edit fields holds focus right after start;
            // the user-settings path skips this step.
            if(!IsUser){
                mDynamicLayout=PaintScreen(false, mHeaderImg, mFootImg, mMainScrollView, this, this, true);
                if (mDynamicLayout!=null){
                    mContentLayout.addView(mDynamicLayout);
                }
                mMainScrollView.setFocusableInTouchMode(true);
                mMainScrollView.requestFocus();
            }
        }else{
            //Grundeinstellungen fehlen: App kann nicht laufen
            MessageBox("Fataler Fehler", "Fataler Fehler: " + mGlobal.ProgramFolder + "AppSettings.txt konnte nicht gelesen werden, bitte installieren Sie die App erneut!");
            finish();
        }
        //layout listener global
        mMainScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // mTmpBool stays true only if none of the five edit fields has focus; while one is
                // being edited, the image is left untouched. Each lookup has its own try because
                // findViewById returns null when no form was built, and the resulting exception is
                // ignored so the other checks still run.
                Boolean mTmpBool=true;
                try{
                    if (findViewById(ID_ET_z_hg).hasFocus()){
                        mTmpBool=false;
                    }
                }catch (Exception e1){
                }
                try{
                    if (findViewById(ID_ET_z_eg).hasFocus()){
                        mTmpBool=false;
                    }
                }catch (Exception e1){
                }
                try{
                    if (findViewById(ID_ET_z_al).hasFocus()){
                        mTmpBool=false;
                    }
                }catch (Exception e1){
                }
                try{
                    if (findViewById(ID_ET_a_hg).hasFocus()){
                        mTmpBool=false;
                    }
                }catch (Exception e1){
                }
                try{
                    if (findViewById(ID_ET_a_mg).hasFocus()){
                        mTmpBool=false;
                    }
                }catch (Exception e1){
                }
                if (mTmpBool){
                    //Hintergrundbild an die Hoehe der ScrollView anpassen (nur wenn kein Eingabefeld den Fokus hat)
                    try{
                        // The tag holds the AktTop value that PaintScreen recorded when it created
                        // this image, and the new height is the larger of that value and the
                        // scroll view height. For example, a tag of 1500 with a scroll view of
                        // 1100 gives 1500, while a tag of 900 with 1100 gives 1100.
                        ImageView mainlogoImageView = findViewById(10013);
                        int mHeight;
                        if (mMainScrollView.getHeight()>mGlobal.StL(mainlogoImageView.getTag().toString())){
                            mHeight=mMainScrollView.getHeight();
                        }else{
                            mHeight=mGlobal.StL(mainlogoImageView.getTag().toString());
                        }
                        // Params and matrix are replaced only when the height differs.
                        // setLayoutParams requests a new layout, so setting them unconditionally
                        // would trigger this listener again on every pass.
                        if (mainlogoImageView.getHeight()!=mHeight){
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mGlobal.CW, mHeight);
                            params.setMargins(0, 0, 0, 0);
                            mainlogoImageView.setLayoutParams(params);
                            mainlogoImageView.setScaleType(ImageView.ScaleType.MATRIX);
                            Matrix mImageMatrix = mainlogoImageView.getImageMatrix();
                            int mImageWidth=mainlogoImageView.getWidth() - mainlogoImageView.getPaddingLeft() - mainlogoImageView.getPaddingRight();
                            int mImageHeight=mainlogoImageView.getHeight() - mainlogoImageView.getPaddingTop() - mainlogoImageView.getPaddingBottom();
                            int mImageDrawableWidth=mainlogoImageView.getDrawable().getIntrinsicWidth();
                            int mImageDrawableHeight=mainlogoImageView.getDrawable().getIntrinsicHeight();
                            float mImageMatrixScale=1f;
                            // The two cross products compare the aspect ratios without division.
                            // If the drawable is relatively wider than the view, it is scaled to
                            // the view height, otherwise to the view width, so the scaled image
                            // covers the whole view. The matrix only scales from the top-left
                            // corner, so any overflow is cut off at the right or bottom. Example:
                            // an 800 x 600 drawable in a 540 x 900 view gives 720000 > 324000,
                            // scale 900/600 = 1.5, drawn at 1200 x 900.
                            if (mImageDrawableWidth* mImageHeight> mImageDrawableHeight* mImageWidth){
                                mImageMatrixScale=  (float) mImageHeight/  mImageDrawableHeight;
                            }else{
                                mImageMatrixScale=  (float) mImageWidth/  mImageDrawableWidth;
                            }
                            mImageMatrix.setScale(mImageMatrixScale, mImageMatrixScale);
                            mainlogoImageView.setImageMatrix(mImageMatrix);
                        }

                    } catch (Exception e1){
                    }
                }
            }
        });
        //global stuff end===========================================================================================
    }

    /**
     * Builds the form on a new RelativeLayout, using UserSettings when User is true and
     * MainSettings otherwise; apart from that source, the two branches do the same steps. It also
     * sets the images of the given header and footer views. With LoadBitmaps false, the header and
     * background bitmaps cached on mGlobal by an earlier call are reused rather than decoded
     * again. Any exception is logged and makes the result null, which the callers treat as
     * failure.
     */
    public RelativeLayout PaintScreen(boolean User, ImageView HeaderImageView, ImageView FootImageView, ScrollView mMainScrollView, Context context, OnClickListener ockl, boolean LoadBitmaps){
        RelativeLayout tmpRL=null;
        Drawable tmpImage =null;
        int mH=0;
        int mW=0;
        try {
            // mTmpHeight starts at CH and has the scaled header and footer heights subtracted. The
            // remainder, kept as mOrginalHeight, becomes the minimum height of the background
            // image.
            int mTmpHeight=mGlobal.CH;
            if (User){
                tmpRL=new RelativeLayout(context);
                // AktTop is reset before any painting; the value it holds after the Paint calls is
                // used below to size the background image.
                mGlobal.UserSettings.AktTop=0;
                //ab hier malen wir den oberen Bildanteil...
                if (mGlobal.UserSettings.PicFix){
                    InputStream mtmpInputStream=null;
                    BitmapFactory.Options mtmpOptions=null;
                    if (LoadBitmaps){
                        try {
                            mtmpInputStream = getAssets().open("AppFix.jpg");
                            mtmpOptions=new  BitmapFactory.Options();
                            // inSampleSize 1 decodes the header at full size. If decoding fails,
                            // the exception is only logged and MyBmpFix keeps its previous value;
                            // if that value is null, the next line throws and PaintScreen returns
                            // null.
                            mtmpOptions.inSampleSize=1;
                            mGlobal.MyBmpFix=BitmapFactory.decodeStream(mtmpInputStream, null, mtmpOptions);
                            mtmpInputStream.close();
                        } catch (Exception ex11){
                            mGlobal.DoLog("exception 7");
                        }
                    }
                    mH=mGlobal.MyBmpFix.getHeight();
                    mW=mGlobal.MyBmpFix.getWidth();
                    HeaderImageView.setImageBitmap(mGlobal.MyBmpFix);
                    ViewGroup.LayoutParams mtmpViewGroupLayoutParams=HeaderImageView.getLayoutParams();
                    // The header height keeps the bitmap's aspect ratio as round(mH * CW / mW).
                    // For example, a 1000 x 200 bitmap with CW 540 gives 108. The float cast makes
                    // the division floating point, so the result is rounded, not truncated.
                    mtmpViewGroupLayoutParams.height=Math.round((float)mH *mGlobal.CW/mW);
                    mTmpHeight=mTmpHeight-Math.round((float)mH *mGlobal.CW/mW);
                    HeaderImageView.setLayoutParams(mtmpViewGroupLayoutParams);
                }else{
                    HeaderImageView.setImageDrawable(null);
                }
                if (mGlobal.UserSettings.PicBot){
                    // Because of this reset, a failed load leaves both sizes at 0 instead of the
                    // header's size. Unlike the header, the footer is decoded from assets on every
                    // call and not cached.
                    mW=0;
                    mH=0;
                    try {
                        InputStream mtmpInputStream = getAssets().open("AppBot.jpg");
                        tmpImage = Drawable.createFromStream(mtmpInputStream, null);
                        mtmpInputStream.close();
                        mW= tmpImage.getIntrinsicWidth();
                        mH= tmpImage.getIntrinsicHeight();
                        FootImageView.setImageDrawable(tmpImage);
                        tmpImage =null;
                    } catch (Exception ex11){
                    }
                    ViewGroup.LayoutParams mtmpViewGroupLayoutParams=FootImageView.getLayoutParams();
                    // Same aspect-ratio formula as for the header; both resulting heights are
                    // taken off mTmpHeight.
                    mtmpViewGroupLayoutParams.height=Math.round((float)mH *mGlobal.CW/mW);
                    mTmpHeight=mTmpHeight-Math.round((float)mH *mGlobal.CW/mW);
                    FootImageView.setLayoutParams(mtmpViewGroupLayoutParams);
                } else{
                    FootImageView.setImageDrawable(null);
                }
                // Snapshot of the height left after the header and footer, taken before any form
                // element is painted.
                int mOrginalHeight=mTmpHeight;

                mGlobal.UserSettings.PaintSeparator();
                mGlobal.UserSettings.PaintStdLabel(context, tmpRL, "Welche Führerscheinklassen benötige ich?", true, mGlobal.UserSettings.StdLabelColor);
                mGlobal.UserSettings.PaintStdLabel(context, tmpRL, "Zugfahrzeug:", true, mGlobal.UserSettings.StdLabelColor);
                CB_z_gel=mGlobal.UserSettings.PaintStdCheckBox(context, tmpRL, "Geländegängig (\"G\" in Zeile \"J\")", false);
                // Each returned widget gets its fixed ID right after creation, since onClick and
                // the layout listener find it only by that ID.
                CB_z_gel.setId(ID_CB_z_gel);
                mGlobal.UserSettings.PaintStdLabel(context, tmpRL, "Höchstzul. Gesamtgewicht (Zeile \"F2\"):", false, mGlobal.UserSettings.StdLabelColor);
                ET_z_hg=mGlobal.UserSettings.PaintStdEdit(context, tmpRL);
                ET_z_hg.setId(ID_ET_z_hg);
                // TYPE_CLASS_NUMBER without the signed or decimal flags admits only digits, so the
                // weights typed here are whole non-negative numbers.
                ET_z_hg.setInputType(InputType.TYPE_CLASS_NUMBER);
                mGlobal.UserSettings.PaintStdLabel(context, tmpRL, "Eigengewicht in kg (Zeile \"G\"):", false, mGlobal.UserSettings.StdLabelColor);
                ET_z_eg=mGlobal.UserSettings.PaintStdEdit(context, tmpRL);
                ET_z_eg.setId(ID_ET_z_eg);
                ET_z_eg.setInputType(InputType.TYPE_CLASS_NUMBER);
                mGlobal.UserSettings.PaintStdLabel(context, tmpRL, "Anhängelast in kg  (Zeile \"O1 / O2\"):", false, mGlobal.UserSettings.StdLabelColor);
                ET_z_al=mGlobal.UserSettings.PaintStdEdit(context, tmpRL);
                ET_z_al.setId(ID_ET_z_al);
                ET_z_al.setInputType(InputType.TYPE_CLASS_NUMBER);
                mGlobal.UserSettings.PaintSeparator();
                mGlobal.UserSettings.PaintStdLine(context, tmpRL, Color.BLACK);
                mGlobal.UserSettings.PaintStdLabel(context, tmpRL, "Anhänger:", true, mGlobal.UserSettings.StdLabelColor);
                CB_a_geb=mGlobal.UserSettings.PaintStdCheckBox(context, tmpRL, "Anhänger ist (auflauf)gebremst", false);
                CB_a_geb.setId(ID_CB_a_geb);
                mGlobal.UserSettings.PaintStdLabel(context, tmpRL, "Höchstzul. Gesamtgewicht (Zeile \"F2\"):", false, mGlobal.UserSettings.StdLabelColor);
                ET_a_hg=mGlobal.UserSettings.PaintStdEdit(context, tmpRL);
                ET_a_hg.setId(ID_ET_a_hg);
                ET_a_hg.setInputType(InputType.TYPE_CLASS_NUMBER);
                mGlobal.UserSettings.PaintStdLabel(context, tmpRL, "Tatsächliches Gewicht in kg:", false, mGlobal.UserSettings.StdLabelColor);
                ET_a_mg=mGlobal.UserSettings.PaintStdEdit(context, tmpRL);
                ET_a_mg.setId(ID_ET_a_mg);
                ET_a_mg.setInputType(InputType.TYPE_CLASS_NUMBER);
                mGlobal.UserSettings.PaintSeparator();

                ButtonAuswert= mGlobal.UserSettings.PaintStdSimpleButton(context, tmpRL, "Auswerten");
                // The activity itself handles the click, so its onClick evaluates the form.
                ButtonAuswert.setOnClickListener(this);
                // Pressing Enter in the last field acts like the button. Only ACTION_DOWN triggers
                // it, so one key press evaluates once, and returning true consumes the key event.
                ET_a_mg.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            ButtonAuswert.performClick();
                            return true;
                        }
                        return false;
                    }
                });

                if (mGlobal.UserSettings.PicVar){
                    InputStream mtmpInputStream=null;
                    BitmapFactory.Options mtmpOptions=null;
                    if (LoadBitmaps){
                        try {
                            mtmpInputStream = getAssets().open("AppVar.jpg");
                            mtmpOptions=new  BitmapFactory.Options();
                            // inSampleSize 2 decodes the background at half the width and half the
                            // height, a quarter of the pixels.
                            mtmpOptions.inSampleSize=2;
                            mGlobal.MyBmpVar=BitmapFactory.decodeStream(mtmpInputStream, null, mtmpOptions);
                            mtmpInputStream.close();
                        } catch (Exception ex11){
                            mGlobal.DoLog("exception 7");
                        }
                    }
                    ImageView tmpIV=new ImageView(context);
                    // The layout listener finds this image by ID 10013. The tag stores AktTop as
                    // the Paint calls left it, and the listener uses that as the minimum height.
                    tmpIV.setId(10013);
                    tmpIV.setImageBitmap(mGlobal.MyBmpVar);
                    tmpIV.setTag(Integer.valueOf(mGlobal.UserSettings.AktTop));
                    // The image height becomes the free height when that is larger, otherwise the
                    // form height plus one. With mOrginalHeight 1200 and AktTop 900 it is 1200;
                    // with AktTop 1500 it becomes 1501.
                    if (mOrginalHeight>mGlobal.UserSettings.AktTop){
                        mGlobal.UserSettings.AktTop=mOrginalHeight;
                    } else{
                        mGlobal.UserSettings.AktTop=mGlobal.UserSettings.AktTop+1;
                    }

                    RelativeLayout.LayoutParams mRLL= new RelativeLayout.LayoutParams(mGlobal.CW, mGlobal.UserSettings.AktTop);
                    mRLL.setMargins(0, 0, 0, 0);
                    tmpIV.setLayoutParams(mRLL);
                    tmpIV.setScaleType(ImageView.ScaleType.MATRIX);
                    Matrix mImageMatrix = tmpIV.getImageMatrix();
                    // Same cover scaling as in the layout listener, which applies it again
                    // whenever the image height changes.
                    int mImageWidth=tmpIV.getWidth() - tmpIV.getPaddingLeft() - tmpIV.getPaddingRight();
                    int mImageHeight=tmpIV.getHeight() - tmpIV.getPaddingTop() - tmpIV.getPaddingBottom();
                    int mImageDrawableWidth=tmpIV.getDrawable().getIntrinsicWidth();
                    int mImageDrawableHeight=tmpIV.getDrawable().getIntrinsicHeight();
                    float mImageMatrixScale=1f;
                    if (mImageDrawableWidth* mImageHeight> mImageDrawableHeight* mImageWidth){
                        mImageMatrixScale=  (float) mImageHeight/  mImageDrawableHeight;
                    }else{
                        mImageMatrixScale=  (float) mImageWidth/  mImageDrawableWidth;
                    }
                    mImageMatrix.setScale(mImageMatrixScale, mImageMatrixScale);
                    tmpIV.setImageMatrix(mImageMatrix);
                    // Inserting at index 0 makes the image the first child of tmpRL, so it is
                    // drawn behind the form.
                    tmpRL.addView(tmpIV, 0);
                }
            } else{
                // Same steps as the user branch, reading MainSettings instead of UserSettings; a
                // change to one branch has to be repeated in the other for both screens to stay
                // alike.
                tmpRL=new RelativeLayout(context);
                mGlobal.MainSettings.AktTop=0;
                //ab hier malen wir den oberen Bildanteil...
                if (mGlobal.MainSettings.PicFix){
                    InputStream mtmpInputStream=null;
                    BitmapFactory.Options mtmpOptions=null;
                    if (LoadBitmaps){
                        try {
                            mtmpInputStream = getAssets().open("AppFix.jpg");
                            mtmpOptions=new  BitmapFactory.Options();
                            mtmpOptions.inSampleSize=1;
                            mGlobal.MyBmpFix=BitmapFactory.decodeStream(mtmpInputStream, null, mtmpOptions);
                            mtmpInputStream.close();
                        } catch (Exception ex11){
                            mGlobal.DoLog("exception 7");
                        }
                    }
                    mH=mGlobal.MyBmpFix.getHeight();
                    mW=mGlobal.MyBmpFix.getWidth();
                    HeaderImageView.setImageBitmap(mGlobal.MyBmpFix);
                    ViewGroup.LayoutParams mtmpViewGroupLayoutParams=HeaderImageView.getLayoutParams();
                    mtmpViewGroupLayoutParams.height=Math.round((float)mH *mGlobal.CW/mW);
                    mTmpHeight=mTmpHeight-Math.round((float)mH *mGlobal.CW/mW);
                    HeaderImageView.setLayoutParams(mtmpViewGroupLayoutParams);
                }else{
                    HeaderImageView.setImageDrawable(null);
                }
                if (mGlobal.MainSettings.PicBot){
                    mW=0;
                    mH=0;
                    try {
                        InputStream mtmpInputStream = getAssets().open("AppBot.jpg");
                        tmpImage = Drawable.createFromStream(mtmpInputStream, null);
                        mtmpInputStream.close();
                        mW= tmpImage.getIntrinsicWidth();
                        mH= tmpImage.getIntrinsicHeight();
                        FootImageView.setImageDrawable(tmpImage);
                        tmpImage =null;
                    } catch (Exception ex11){
                    }
                    ViewGroup.LayoutParams mtmpViewGroupLayoutParams=FootImageView.getLayoutParams();
                    mtmpViewGroupLayoutParams.height=Math.round((float)mH *mGlobal.CW/mW);
                    mTmpHeight=mTmpHeight-Math.round((float)mH *mGlobal.CW/mW);
                    FootImageView.setLayoutParams(mtmpViewGroupLayoutParams);
                } else{
                    FootImageView.setImageDrawable(null);
                }
                int mOrginalHeight=mTmpHeight;

                mGlobal.MainSettings.PaintSeparator();
                mGlobal.MainSettings.PaintStdLabel(context, tmpRL, "Welche Führerscheinklassen benötige ich?", true, mGlobal.MainSettings.StdLabelColor);
                mGlobal.MainSettings.PaintStdLabel(context, tmpRL, "Zugfahrzeug:", true, mGlobal.MainSettings.StdLabelColor);
                CB_z_gel=mGlobal.MainSettings.PaintStdCheckBox(context, tmpRL, "Geländegängig (\"G\" in Zeile \"J\")", false);
                CB_z_gel.setId(ID_CB_z_gel);
                mGlobal.MainSettings.PaintStdLabel(context, tmpRL, "Höchstzul. Gesamtgewicht (Zeile \"F2\"):", false, mGlobal.MainSettings.StdLabelColor);
                ET_z_hg=mGlobal.MainSettings.PaintStdEdit(context, tmpRL);
                ET_z_hg.setId(ID_ET_z_hg);
                ET_z_hg.setInputType(InputType.TYPE_CLASS_NUMBER);
                mGlobal.MainSettings.PaintStdLabel(context, tmpRL, "Eigengewicht in kg (Zeile \"G\"):", false, mGlobal.MainSettings.StdLabelColor);
                ET_z_eg=mGlobal.MainSettings.PaintStdEdit(context, tmpRL);
                ET_z_eg.setId(ID_ET_z_eg);
                ET_z_eg.setInputType(InputType.TYPE_CLASS_NUMBER);
                mGlobal.MainSettings.PaintStdLabel(context, tmpRL, "Anhängelast in kg  (Zeile \"O1 / O2\"):", false, mGlobal.MainSettings.StdLabelColor);
                ET_z_al=mGlobal.MainSettings.PaintStdEdit(context, tmpRL);
                ET_z_al.setId(ID_ET_z_al);
                ET_z_al.setInputType(InputType.TYPE_CLASS_NUMBER);
                mGlobal.MainSettings.PaintSeparator();
                mGlobal.MainSettings.PaintStdLine(context, tmpRL, Color.BLACK);
                mGlobal.MainSettings.PaintStdLabel(context, tmpRL, "Anhänger:", true, mGlobal.MainSettings.StdLabelColor);
                CB_a_geb=mGlobal.MainSettings.PaintStdCheckBox(context, tmpRL, "Anhänger ist (auflauf)gebremst", false);
                CB_a_geb.setId(ID_CB_a_geb);
                mGlobal.MainSettings.PaintStdLabel(context, tmpRL, "Höchstzul. Gesamtgewicht (Zeile \"F2\"):", false, mGlobal.MainSettings.StdLabelColor);
                ET_a_hg=mGlobal.MainSettings.PaintStdEdit(context, tmpRL);
                ET_a_hg.setId(ID_ET_a_hg);
                ET_a_hg.setInputType(InputType.TYPE_CLASS_NUMBER);
                mGlobal.MainSettings.PaintStdLabel(context, tmpRL, "Tatsächliches Gewicht in kg:", false, mGlobal.MainSettings.StdLabelColor);
                ET_a_mg=mGlobal.MainSettings.PaintStdEdit(context, tmpRL);
                ET_a_mg.setId(ID_ET_a_mg);
                ET_a_mg.setInputType(InputType.TYPE_CLASS_NUMBER);
                mGlobal.MainSettings.PaintSeparator();

                ButtonAuswert= mGlobal.MainSettings.PaintStdSimpleButton(context, tmpRL, "Auswerten");
                ButtonAuswert.setOnClickListener(this);

                ET_a_mg.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            ButtonAuswert.performClick();
                            return true;
                        }
                        return false;
                    }
                });

                // As in the user branch, false LoadBitmaps reuses MyBmpVar from an earlier call.
                if (mGlobal.MainSettings.PicVar){
                    InputStream mtmpInputStream=null;
                    BitmapFactory.Options mtmpOptions=null;
                    if (LoadBitmaps){
                        try {
                            mtmpInputStream = getAssets().open("AppVar.jpg");
                            mtmpOptions=new  BitmapFactory.Options();
                            mtmpOptions.inSampleSize=2;
                            mGlobal.MyBmpVar=BitmapFactory.decodeStream(mtmpInputStream, null, mtmpOptions);
                            mtmpInputStream.close();
                        } catch (Exception ex11){
                            mGlobal.DoLog("exception 7");
                        }
                    }
                    ImageView tmpIV=new ImageView(context);
                    tmpIV.setId(10013);
                    tmpIV.setImageBitmap(mGlobal.MyBmpVar);
                    tmpIV.setTag(Integer.valueOf(mGlobal.MainSettings.AktTop));
                    // Same height choice as the user branch: the larger of the free height, or the
                    // form height plus one.
                    if (mOrginalHeight>mGlobal.MainSettings.AktTop){
                        mGlobal.MainSettings.AktTop=mOrginalHeight;
                    } else{
                        mGlobal.MainSettings.AktTop=mGlobal.MainSettings.AktTop+1;
                    }

                    RelativeLayout.LayoutParams mRLL= new RelativeLayout.LayoutParams(mGlobal.CW, mGlobal.MainSettings.AktTop);
                    mRLL.setMargins(0, 0, 0, 0);
                    tmpIV.setLayoutParams(mRLL);
                    tmpIV.setScaleType(ImageView.ScaleType.MATRIX);
                    Matrix mImageMatrix = tmpIV.getImageMatrix();
                    int mImageWidth=tmpIV.getWidth() - tmpIV.getPaddingLeft() - tmpIV.getPaddingRight();
                    int mImageHeight=tmpIV.getHeight() - tmpIV.getPaddingTop() - tmpIV.getPaddingBottom();
                    int mImageDrawableWidth=tmpIV.getDrawable().getIntrinsicWidth();
                    int mImageDrawableHeight=tmpIV.getDrawable().getIntrinsicHeight();
                    float mImageMatrixScale=1f;
                    if (mImageDrawableWidth* mImageHeight> mImageDrawableHeight* mImageWidth){
                        mImageMatrixScale=  (float) mImageHeight/  mImageDrawableHeight;
                    }else{
                        mImageMatrixScale=  (float) mImageWidth/  mImageDrawableWidth;
                    }
                    mImageMatrix.setScale(mImageMatrixScale, mImageMatrixScale);
                    tmpIV.setImageMatrix(mImageMatrix);
                    tmpRL.addView(tmpIV, 0);
                }
            }
        } catch (Exception e){
            //do exception handling here local
            mGlobal.DoLog("PaintScreen Exception: " + e.getLocalizedMessage());
            // Any exception from the steps above ends here, and the partly built layout is
            // discarded.
            return null;
        }
        //now return it to global
        return tmpRL;
    }

    /**
     * Rebuilds the form from the main settings and swaps it into the content layout, taking the
     * title from the branch selected by AktBranch. Pass false to reuse the cached header and
     * background bitmaps. On failure, only a log entry is written and the current form stays
     * visible.
     */
    public void DoRePaint(boolean LoadBitmaps){
        try{
            setTitle(mGlobal.MainSettings.Branch[mGlobal.MainSettings.AktBranch].AppTitle);
            mDynamicLayout =PaintScreen(false, mHeaderImg, mFootImg, mMainScrollView, this, this, LoadBitmaps);
            if (mDynamicLayout ==null){
                mGlobal.DoLog("DoRePaint.PaintScreen==null");
            } else{
                // The old views are removed only after a new layout exists, so a failed repaint
                // leaves the screen as it was.
                mContentLayout.removeAllViews();
                mContentLayout.addView(mDynamicLayout);
                mContentLayout.invalidate();
            }
        }catch (Exception e){
            //do exception handling here global, but log local
            mGlobal.DoLog("DoRePaint exception: " + e.getLocalizedMessage() + " / " + e.getMessage());
        }
    }

    /**
     * Both overloads delegate to MessageBox_, where a null title leaves the dialog without one.
     */
    public void MessageBox(String AText){
        //Zeigt einen Dialog ohne Titel mit OK-Knopf
        MessageBox_(null, AText);
    }

    public void MessageBox(String ATitle, String AText){
        //Zeigt einen Dialog mit Titel und OK-Knopf
        MessageBox_(ATitle, AText);
    }

    private void MessageBox_(String ATitle, String AText) {
        // The dialog does not block: callers continue right after show(), and OK only dismisses
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (ATitle!=null){
            builder.setTitle(ATitle);
        }
        builder.setMessage(AText);
        builder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //global stuff end===========================================================================================

    @Override
    public void onClick(View v) {

        // Reads the five numbers and both checkboxes by their IDs, validates them, and shows
        // either the first validation message or the result. mBr is the result code: 1 means B and
        // BE, 2 means B alone, 4 means B with Code 96 or BE, and 5 means not allowed. mA stays
        // empty while no check fails.
        int mBr= 106;
        int zHg= 0;
        int zEg= 0;
        int zAl= 0;
        int aHg= 0;
        int aMg= 0;
        boolean zGel= false;
        boolean aGeb= false;
        String mA= "";

        zHg=mGlobal.StL(((EditText)findViewById(ID_ET_z_hg)).getText().toString());
        zEg=mGlobal.StL(((EditText)findViewById(ID_ET_z_eg)).getText().toString());
        zAl=mGlobal.StL(((EditText)findViewById(ID_ET_z_al)).getText().toString());
        aHg=mGlobal.StL(((EditText)findViewById(ID_ET_a_hg)).getText().toString());
        aMg=mGlobal.StL(((EditText)findViewById(ID_ET_a_mg)).getText().toString());
        zGel=((CheckBox)findViewById(ID_CB_z_gel)).isChecked();
        aGeb=((CheckBox)findViewById(ID_CB_a_geb)).isChecked();

        //ab hier Fehlerermittlung
        if (zHg<=0){
            // The checks run top-down and stop at the first failure, which sets the message and
            // focuses the field to correct. Where a test is strict, equal values pass: aMg equal
            // to aHg, or zAl equal to aMg, is accepted, while zEg equal to zHg is rejected.
            mA="Bitte geben Sie einen gültigen Wert für das höchstzulässige Gesamtgewicht des Zugfahrzeuges an!";
            findViewById(ID_ET_z_hg).requestFocus();
        }else if (zHg>3500){
            mA="Mit dem B-Führerschein dürfen Sie nur Kraftfahrzeuge bis max. 3500 kg höchstes zulässiges Gesamtgewicht lenken!";
            findViewById(ID_ET_z_hg).requestFocus();
        }else if (zEg<=0){
            mA="Bitte geben Sie einen gültigen Wert für das Eigengewicht des Zugfahrzeuges an!";
            findViewById(ID_ET_z_eg).requestFocus();
        }else if (zEg>=zHg){
            mA="Das Eigengewicht des Zugfahrzeuges muss kleiner sein als das höchstzulässige Gesamtgewicht des Zugfahrzeuges!";
            findViewById(ID_ET_z_eg).requestFocus();
        }else if (aHg<=0){
            mA="Bitte geben Sie einen gültigen Wert für das höchstzulässige Gesamtgewicht des Anhängers an!";
            findViewById(ID_ET_a_hg).requestFocus();
        }else if (aHg>3500){
            mA="Mit Führerschein B / BE / Code 96 dürfen Sie keine Anhänger ziehen, die ein höchstes zulässiges Gesamtgewicht von mehr als 3500 kg haben!";
            findViewById(ID_ET_a_hg).requestFocus();
        }else if (aMg<=0){
            mA="Bitte geben Sie einen gültigen Wert für das tatsächliche (momentane) Gesamtgewicht des Anhängers an!";
            findViewById(ID_ET_a_mg).requestFocus();
        }else if (aMg>aHg){
            mA="Das tatsächliche (momentane) Gesamtgewicht des Anhängers muss kleiner sein als das höchstzulässige Gesamtgewicht des Anhängers!";
            findViewById(ID_ET_a_mg).requestFocus();
        }else if (zAl<aMg){
            mA="Das tatsächliche (momentane) Gesamtgewicht des Anhängers muss kleiner sein als die höchstzulässige Anhängelast des Zugfahrzeuges!";
            findViewById(ID_ET_a_mg).requestFocus();
        }

        //jetzt wird eig. was gemacht..
        if (mA.equals("")){
            // Starts at "not allowed" and changes only when one of the rules below matches.
            mBr= 5; //vorerst: nicht zulässig
            // This branch covers trailers with a permitted total weight up to 750 kg. A braked one
            // qualifies when the tow vehicle's permitted total weight is at least the trailer's
            // actual weight, or, with the off-road box checked, at least two thirds of it.
            // Example: zHg 2000 and aMg 2800 with off-road give 6000 >= 5600, so class B. An
            // unbraked one qualifies when the tow vehicle's own weight plus 75 kg exceeds twice
            // the actual trailer weight; for example, zEg 1200 and aMg 600 give 1275 > 1200.
            if (aHg<=750){ //leichter Anhänger?
                if ((aGeb && zHg>=aMg) || (aGeb && zGel && zHg*3>=aMg*2)){ //Gebremster Anhänger?
                    mBr= 2;
                }else if (!aGeb){
                    if ((zEg+75)>(aMg*2)){ // 75 kg Zuschlag auf das Eigengewicht
                        mBr= 2;
                    }
                }
            }else{  //schwerer Anhänger, muss gebremst sein
                // A heavier trailer must be braked and meet the same weight rule as a braked light
                // one, otherwise mBr stays 5. The class then depends on the sum of both permitted
                // total weights: up to 3500 gives 2, up to 4250 gives 4, and above that gives 1.
                // Example: zHg 3000 with aHg 1200 sums to 4200 and gives 4; with aHg 1300 the sum
                // is 4300 and gives 1.
                if (aHg>750 && aGeb && (zHg>=aMg || (zHg*3>=aMg*2 && zGel))){
                    if (zHg+aHg>3500){ //Zugkombination >3500?
                        if (zHg+aHg<=4250){
                            mBr= 4;
                        }else{
                            mBr= 1;
                        }
                    }else{
                        mBr= 2;
                    }
                }
            }
            // Maps the result code to a dialog; code 5 and any unlisted code show the same
            // not-allowed message.
            switch (mBr) {
                case 1:
                    MessageBox("B + BE", "Für diese Fahrzeugkombination benätigen Sie den Führerschein der Klassen B und BE.");
                    break;
                case 2:
                    MessageBox("B", "Für diese Fahrzeugkombination ist der Führerschein der Klasse B ausreichend.");
                    break;
                case 4:
                    MessageBox("B + Code 96 oder BE", "Für diese Fahrzeugkombination benötigen Sie den Führerschein Klasse B und Code 96 oder BE.");
                    break;
                case 5:
                    MessageBox("Nicht zulässig", "Diese Fahrzeugkombination ist nicht zulässig!");
                    break;
                default:
                    MessageBox("Nicht zulässig", "Diese Fahrzeugkombination ist nicht zulässig!");
                    break;
            }
        } else{
            //Eingabefehler anzeigen
            MessageBox("Fehler", mA);
        }
    }
}
