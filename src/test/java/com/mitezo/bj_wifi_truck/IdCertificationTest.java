/*
 * Walks an unverified user through real-name verification: scanning or typing the box SN, taking
 * or picking an ID photo, and uploading it. The checks come in order: empty fields, then a name
 * that is not all Chinese, then an SN the server does not know or that is already bound. takePhoto
 * answers the app's photo request by writing a JPEG where the app will read it and delivering the
 * activity result by hand. MediaProvider plays the media store and shares the file paths with
 * takePhoto through its static fields.
 */
package com.mitezo.bj_wifi_truck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.mitezo.bj_wifi_truck.gui.login.GetIdCertificationActivity;
import com.mitezo.bj_wifi_truck.gui.main.ScannerActivity;
import com.mitezo.casa.utils.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;

import javax.imageio.ImageIO;

import me.dm7.barcodescanner.zbar.ZBarScannerView;
import stub.Stubs;

public class IdCertificationTest extends SignedInTestBase {

    @Test
    public void scannedSnAndCameraPhotoAreUploadedForReview() throws Exception {
        Activity cert = openVerification("13900060011");
        // Uploading with every field empty is refused before anything is sent.
        click(cert, R.id.btnUpload);
        waitToast("栏位未填写");
        click(cert, R.id.btnScanner);
        Activity scanner = next(cert, ScannerActivity.class);
        // The scanner view is the first child of the content view; scan hands it a code as if the
        // camera had read it, and the view must accept it.
        assertTrue(((ZBarScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).scan("HH00000005"));
        // Robolectric does not route results back on its own, so the scanner's result code and
        // intent are handed to the verification screen here.
        shadowOf(cert).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("HH00000005", ((EditText) cert.findViewById(R.id.editTextDeviceSn)).getText().toString());
        takePhoto(cert, true);

        type(cert, R.id.editTextName, "Zhang San");
        click(cert, R.id.btnUpload);
        waitToast("输入的姓名只能是中文");
        type(cert, R.id.editTextName, "张三");
        click(cert, R.id.btnUpload);
        waitToast("上传成功啦！马上开始审核！");
        assertTrue(cert.isFinishing());
        // After a successful upload the user's real state is 2, which MainTest maps to the
        // under-review message.
        assertEquals(2, App.getInstance().getUserReal());
    }

    @Test
    public void uploadAnswersUnknownAndTakenSn() throws Exception {
        String otherUid = Stubs.createUser("13900060013", "secret1", 1);
        Activity cert = openVerification("13900060012");
        type(cert, R.id.editTextName, "李四");
        EditText sn = cert.findViewById(R.id.editTextDeviceSn);
        sn.setText("hh99999999");
        // The field keeps the lower-case text that was typed; only its display is turned to upper
        // case by the transformation method.
        assertEquals("HH99999999", sn.getTransformationMethod().getTransformation(sn.getText(), sn).toString());
        takePhoto(cert, false);
        click(cert, R.id.btnUpload);
        waitToast("SN 输入错误");
        // Builds an SN from the other user's id, padded to seven digits after HH1, which the
        // server answers as already taken.
        sn.setText(String.format("HH1%07d", Integer.parseInt(otherUid)));
        click(cert, R.id.btnUpload);
        waitToast("SN 已经被占用");
        assertFalse(cert.isFinishing());
    }

    @Test
    public void nameMustBeChineseOnly() {
        // The result is true only when every character is Chinese: a Latin letter or a space makes
        // it false, and so do the empty string and null.
        assertTrue(StringUtil.isChineseChar("张三"));
        assertFalse(StringUtil.isChineseChar("张三A"));
        assertFalse(StringUtil.isChineseChar("张 三"));
        assertFalse(StringUtil.isChineseChar(""));
        assertFalse(StringUtil.isChineseChar(null));
    }

    static Activity openVerification(String phone) {
        Activity main = signIn(phone, 0);
        clickMenuRow(main, "实名认证");
        return next(main, GetIdCertificationActivity.class);
    }

    /** Camera: the camera app writes a JPEG (EXIF: turned 90 degrees) where the intent points; else the gallery hands a content uri of one with no EXIF. */
    static void takePhoto(Activity cert, boolean camera) throws Exception {
        // Registers MediaProvider under MediaStore.AUTHORITY, so the app's media-store uris
        // resolve to it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        click(cert, R.id.btnTakePhoto);
        // Idling the main looper lets the dialog that chooses between camera and gallery show
        // before a button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        press(camera ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        IntentForResult request;
        // Intents started earlier stay queued, so they are popped until the one for the chosen
        // source comes up.
        do {
            request = shadowOf(cert).getNextStartedActivityForResult();
        } while (!(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT).equals(request.intent.getAction()));
        // The camera photo goes to the path that MediaProvider.call recorded as shot; the gallery
        // photo can go to any file the app can read.
        File file = camera ? MediaProvider.shot : new File(cert.getExternalFilesDir(null), "id.jpg");
        // A 48 by 32 JPEG is wider than it is tall, so a 90 degree turn shows up in the preview's
        // width.
        ImageIO.write(new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "jpg", file);
        if (camera) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            exif.saveAttributes();
        }
        MediaProvider.picked = file;
        // The camera returns no data and the app reads the file it asked for; the gallery returns
        // a content uri, which MediaProvider.openFile serves from picked.
        shadowOf(cert).receiveResult(request.intent, Activity.RESULT_OK,
                camera ? null : new Intent().setData(Uri.parse("content://media/external/images/media/2")));
        Dialog compressing = ShadowDialog.getLatestDialog();
        // A dialog stays open while the app compresses the photo; the preview is only read once
        // that dialog closes.
        waitFor(() -> !compressing.isShowing());
        // the preview is the photo as saved: turned upright for the camera's
        Bitmap preview = ((BitmapDrawable) ((ImageView) cert.findViewById(R.id.ViewUserPicture)).getDrawable()).getBitmap();
        // The EXIF turn makes the camera photo 32 wide once it is set upright; the gallery photo
        // has no EXIF and keeps its width of 48.
        assertEquals(camera ? 32 : 48, preview.getWidth());
    }

    /** The phone's media store: Android hands the camera a content: uri for the app's file: output (targetSdk 22). */
    public static class MediaProvider extends ContentProvider {
        static File shot;
        static File picked;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every uri opens the same file read-only, so picked must be set before the result is
            // delivered.
            return ParcelFileDescriptor.open(picked, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // arg is taken as the path of the file the camera should write and is kept as shot, so
            // takePhoto knows where to put the photo.
            shot = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
