/*
 * Collects a name, a device serial number and a photo, then hands all three to
 * GetIdCertificationAsync for upload. The photo comes from a camera capture or a gallery pick
 * chosen in SelectDialog. onActivityResult routes the picked photo to CompressImageTask, which
 * downsamples it, turns it by its EXIF orientation, shrinks it to PHOTO_SIZE and writes a JPEG
 * whose location ends up in mFileUri. The upload button refuses to start until mFileUri is set,
 * which happens once a capture has been started or a gallery copy saved. The serial number can
 * also be filled from ScannerActivity's result.
 */
package com.mitezo.bj_wifi_truck.gui.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mitezo.bj_wifi_truck.App;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.gui.BaseActivity;
import com.mitezo.bj_wifi_truck.gui.main.ScannerActivity;
import com.mitezo.bj_wifi_truck.util.Animation;
import com.mitezo.bj_wifi_truck.util.ErrorUtils;
import com.mitezo.casa.utils.AllCapTransformationMethod;
import com.mitezo.casa.utils.Logger;
import com.mitezo.casa.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetIdCertificationActivity extends BaseActivity {
    private static final String TAG = GetIdCertificationActivity.class.getSimpleName();

    private App mApp;
    private Context mContext;

    private EditText mEditTxtName;
    private EditText mEditTextDeviceSn;

    private ImageView mImageViewUserPhoto;

    /**
     * Last processed photo. It is cleared on each take-photo click, so onPostExecute sees null
     * when processing threw and shows the not-saved toast.
     */
    private Bitmap mBitmap;

    /**
     * Location of the photo to upload. It is set before the camera starts, and the capture is
     * written there and later overwritten in place; for a gallery pick it points at the temp.jpg
     * copy. Being static, it is shared by every instance of this activity for the life of the
     * process.
     */
    private static Uri mFileUri;


    /**
     * Request codes that let onActivityResult tell the scanner, camera and gallery results apart.
     */
    private static final int TAKE_SCANNER_CODE = 999;
    private static final int TAKE_PHOTO_CODE = 777;
    private static final int TAKE_GALLERY_CODE = 888;
    /**
     * A fixed name, so each gallery pick overwrites the previous copy in PHOTO_FILE_PATH.
     */
    private static final String FILE_NAME = "temp.jpg";
    private File mPhotofile;
    /**
     * A wifiBox folder under the shared public pictures directory; it holds both camera captures
     * and gallery copies.
     */
    private static final String PHOTO_FILE_PATH = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()
            + "/wifiBox";
    /**
     * Pixel target used twice: as the divisor for decode sampling and as the width or height limit
     * in rotateResizeBitmap.
     */
    private static final int PHOTO_SIZE = 640;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_id_certification);

        mApp = (App) this.getApplicationContext();
        initView();

        // Passes the certification status stored in App to ErrorUtils once the views exist.
        ErrorUtils.showCertification(getApplicationContext(), mApp.getUserReal());
    }

    private void initView() {
        mEditTxtName = (EditText) findViewById(R.id.editTextName);
        mEditTextDeviceSn = (EditText) findViewById(R.id.editTextDeviceSn);

        mEditTextDeviceSn.setTransformationMethod(new AllCapTransformationMethod());

        findViewById(R.id.btnScanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GetIdCertificationActivity.this, ScannerActivity.class);
                // The scanned code comes back in onActivityResult under TAKE_SCANNER_CODE.
                startActivityForResult(intent, TAKE_SCANNER_CODE);

            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Animation.getPageSlideOutAnim(GetIdCertificationActivity.this);
            }
        });

        mImageViewUserPhoto = (ImageView) findViewById(R.id.ViewUserPicture);
        Button btnTakePhoto = (Button) findViewById(R.id.btnTakePhoto);
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing these first means a gallery pick that fails or is cancelled leaves
                // mFileUri null, so upload refuses to start with an older photo.
                mFileUri = null;
                mPhotofile = null;
                mBitmap = null;
                SelectDialog dialog = new SelectDialog();
                dialog.show(getFragmentManager(), "select");
            }
        });

        findViewById(R.id.btnUpload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = mEditTxtName.getText().toString();
                String deviceSn = mEditTextDeviceSn.getText().toString();

                // All three must be present. mFileUri is the only photo check; the bitmap itself
                // is not consulted.
                if(nickName.isEmpty() || deviceSn.isEmpty()
                        || mFileUri == null) {
                    Toast.makeText(getApplicationContext(), "栏位未填写", Toast.LENGTH_LONG).show();
                }
                else {
                    // The name must pass StringUtil.isChineseChar to be sent. The upload receives
                    // the file path of mFileUri, not the uri string.
                    if(StringUtil.isEmpty(nickName) || StringUtil.isChineseChar(nickName)) {
                        new GetIdCertificationAsync(GetIdCertificationActivity.this).execute(
                                nickName,
                                deviceSn,
                                mFileUri.getPath());
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "输入的姓名只能是中文", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Animation.getPageSlideOutAnim(GetIdCertificationActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result, including a cancelled camera or gallery, is ignored.
        if(resultCode == RESULT_OK) {
            CompressImageTask compressTask = null;
            switch (requestCode) {
                case TAKE_PHOTO_CODE:
                    // The camera wrote to the mFileUri set in dispatchCameraIntent, so the same
                    // uri is read back here and later overwritten.
                    compressTask = new CompressImageTask(getContentResolver(), mFileUri, true);
                    break;

                case TAKE_GALLERY_CODE:
                    // The gallery hands its own uri in the result intent; the task copies that
                    // image into temp.jpg.
                    compressTask = new CompressImageTask(getContentResolver(), data.getData(), false);
                    break;

                case TAKE_SCANNER_CODE:
                    // A missing key_code extra leaves the field as it was.
                    String deviceSn = data.getStringExtra("key_code");
                    if(deviceSn != null) {
                        mEditTextDeviceSn.setText(deviceSn);
                    }
                    break;

                default:
                    break;
            }

            // Only the two photo cases create a task; the scanner result needs no background work.
            if(compressTask != null) {
                compressTask.execute();
            }
        }
    }


    /**
     * Runs off the UI thread between a modal progress dialog shown in onPreExecute and dismissed
     * in onPostExecute. It reports its outcome only through the outer mBitmap and mFileUri fields.
     */
    private class CompressImageTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private ContentResolver resolver = null;
        private Uri uri = null;
        private boolean isCamera = false;

        public CompressImageTask(ContentResolver resolver, Uri uri, boolean isCamera) {
            this.resolver = resolver;
            this.uri = uri;
            this.isCamera = isCamera;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressDialog.show(mContext, "正在加载...", "系统正在处理您的请求");
        }

        @Override
        protected Void doInBackground(Void... params) {
            FileOutputStream fos = null;
            InputStream in = null;

            try {
                // The size is read first, so the photo is decoded once, sampled down towards
                // PHOTO_SIZE.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                in = resolver.openInputStream(uri);
                BitmapFactory.decodeStream(in, null, options);
                // Each pass reopens the uri, because the previous decode consumed the stream.
                in.close();
                options.inJustDecodeBounds = false;
                // A 3264x2448 capture gives 3264 / 640 = 5 by integer division. The decoder rounds
                // a sample size down to a power of two, so 4 is used and an 816x612 bitmap
                // results. Anything up to 1279 pixels on its longer side gives 1, a full-size
                // decode.
                options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / PHOTO_SIZE);
                in = resolver.openInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();

                String filePath = uri.toString();
                // Drops the first seven characters of the uri string. Only the camera branch
                // writes to the result; the gallery branch merely logs it.
                filePath = filePath.substring(7, filePath.length());
                // filePath as "/sdcard/photo_001.jpg" for the camera's file uri. The metadata is
                // read from the stream, as a gallery hands a content uri.
                in = resolver.openInputStream(uri);
                ExifInterface exif = new ExifInterface(in);
                in.close();
                int rotate = 0;

                Logger.d(TAG, "filePath: %s", filePath);

                String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);

                Logger.d(TAG, "exifOrientation: %s", exifOrientation);
                Logger.d(TAG, "dateTime: %s", dateTime);

                // get rotate angle; a photo without the tag is not turned
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Only the three pure rotation values turn the image; mirrored orientations fall
                // to default and stay as they are. A turn of -180 or -90 equals 180 or 270
                // clockwise.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate += 90;
                        Logger.d(TAG, "ORIENTATION_ROTATE_90");
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate -= 180;
                        Logger.d(TAG, "ORIENTATION_ROTATE_180");
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate -= 90;
                        Logger.d(TAG, "ORIENTATION_ROTATE_270");
                        break;

                    default:
                        Logger.d(TAG, "ORIENTATION_ROTATE_0");
                        break;
                }
                // rotate 90, 180, 270
                Bitmap rotatedBitmap =
                        rotateResizeBitmap(
                                bitmap,
                                rotate
                        );

                // The camera file is overwritten in place at quality 90. A gallery image is never
                // written back to its source; it is copied to temp.jpg at quality 85.
                if(isCamera) {
                    fos = new FileOutputStream(filePath);
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                }
                else {
                    // Save to the photo directory
                    File cacheFile = new File(PHOTO_FILE_PATH, FILE_NAME);
                    cacheFile.getParentFile().mkdirs();
                    // mFileUri is switched to the copy, so the upload sends temp.jpg rather than
                    // the gallery uri.
                    mFileUri = Uri.fromFile(cacheFile);
                    fos = new FileOutputStream(cacheFile);
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                }
                fos.close();
                // The preview shows the photo as it was saved.
                mBitmap = rotatedBitmap;

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Null here means the try block threw before its last step, because the take-photo
            // click cleared mBitmap. Setting null also blanks the preview.
            if (mBitmap == null) {
                Toast.makeText(getApplicationContext(), R.string.photo_not_saved, Toast.LENGTH_LONG).show();
            }
            mImageViewUserPhoto.setImageBitmap(mBitmap);
            mProgressDialog.dismiss();
        }
    }

    /**
     * Offers camera or gallery. Each button starts the outer activity's picker and then dismisses
     * itself; results return to the activity's onActivityResult.
     */
    public class SelectDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            return new AlertDialog.Builder(getActivity())
                    .setTitle("打开方式")
                    .setMessage("请选择选取照片方式")
                    .setPositiveButton("相机拍照", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // CAMERA
                            dispatchCameraIntent();
                            dismiss();
                        }
                    })
                    .setNegativeButton("相册选取", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // GALLEY
                            dispatchGalleyIntent();
                            dismiss();
                        }
                    })
                    .create();
        }
    }

    private void dispatchCameraIntent() {
        Intent iCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture target is fixed before launch and kept in mFileUri, so the location is never
        // read from the camera's result intent.
        mPhotofile = getOutputPhotoFile();
        mFileUri = Uri.fromFile(mPhotofile);
        iCamera.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
        Logger.d(TAG, "mFileUri: %s", mFileUri);
        startActivityForResult(iCamera, TAKE_PHOTO_CODE);
    }

    private void dispatchGalleyIntent() {
        Intent iGallery = new Intent(Intent.ACTION_GET_CONTENT);
        // Restricts the picker to JPEG images.
        iGallery.setType("image/jpeg");
        startActivityForResult(iGallery, TAKE_GALLERY_CODE);
    }

    /**
     * Returns null when the folder is missing and cannot be created. Names carry a timestamp to
     * the second, so two captures in the same second map to the same file.
     */
    private File getOutputPhotoFile() {
        // get directory and create if not exist
        File directory =  new File(PHOTO_FILE_PATH);
        if(!directory.exists() && !directory.mkdirs()) {
            return null;
        }

        // create file
        String timeStamp = new SimpleDateFormat("yyyMMdd_HHmmss").format(new Date());
        return new File(directory.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
    }

    /**
     * Rotates by degree. If the width exceeds PHOTO_SIZE, it scales so the width becomes
     * PHOTO_SIZE; otherwise, if the height exceeds it, it scales so the height does. The checks
     * use the unrotated size. For example, 816x612 turned 90 uses scale 640/816 and gives 480x640,
     * 600x900 gives about 427x640, and 500x500 is not scaled. The last createBitmap argument asks
     * for filtering during the transform.
     */
    private static Bitmap rotateResizeBitmap(Bitmap src, float degree) {
        float scale = 0;
        if(src.getWidth() > PHOTO_SIZE) {
            scale = (float) PHOTO_SIZE / src.getWidth();
        } else if(src.getHeight() > PHOTO_SIZE) {
            scale = (float) PHOTO_SIZE / src.getHeight();
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        if(scale > 0) {
            matrix.postScale(scale, scale);
        }

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
