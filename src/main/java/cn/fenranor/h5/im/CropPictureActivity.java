/*
 * Gets a picture from the camera or from a gallery picker and returns its file path through a
 * static callback. onCreate reads the imgType extra: "1" starts the camera writing to a
 * timestamped file in external storage, and any other value opens a content picker.
 * onActivityResult then routes by request code. A camera result is reported directly. A picked
 * image is first sent to the system crop action, whose square 328-pixel output is written to a
 * DCIM file and reported when cropping returns. A cancel at any step closes the page without
 * calling the callback.
 */
package cn.fenranor.h5.im;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import cn.fenranor.h5.R;

import java.io.File;

//拍照或从相册选取图片
public class CropPictureActivity extends Activity {
    /**
     * These request codes let onActivityResult tell the picker, camera and crop results apart.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int CROP_REQUEST_CODE = 2;
    public static CallBack mCallBack;
    public static CropPictureActivity cpaInstance;
    private String imgType;
    /**
     * Set only on the camera path; on Android 7.0 and later its path is what gets reported.
     */
    private File cameraSavePath;
    /**
     * The Uri handed to the camera; before Android 7.0 its encoded path is what gets reported.
     */
    private Uri uri;
    /**
     * Chosen in startPhotoZoom and read when the crop result arrives.
     */
    private File cropFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_picture);
        cpaInstance=this;
        Intent intent=getIntent();
        imgType=intent.getStringExtra("imgType");
        if (imgType.equals("1")) {
            //将图片保存到sdcard上
            cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
            //创建intent对象
            Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //判断当前手机是不是7.0版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority must match a FileProvider declared for the app, otherwise
                // getUriForFile throws IllegalArgumentException.
                uri = FileProvider.getUriForFile(CropPictureActivity.this, "cn.fenranor.h5.fileprovider", cameraSavePath);//对应7.0以上版本的保存图片方式
                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//这一步是赋予权限
            }else
                uri=Uri.fromFile(cameraSavePath);
            intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent1, CAMERA_REQUEST_CODE);//开始
        } else {
            Intent intent1 = new Intent();
            intent1.setType("image/*");
            intent1.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent1, IMAGE_REQUEST_CODE);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before the request code, so cancelling the camera, the picker or the crop all
        // end the same way, with no callback.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        } else {
            switch (requestCode) {

                case IMAGE_REQUEST_CODE:
                    // The picker returns a content Uri in data, which becomes the crop input
                    // instead of being reported.
                    startPhotoZoom(data.getData());
                    break;
                case CROP_REQUEST_CODE:
                    Log.d("裁剪返回图片路径:", cropFile.getPath());
                    if (mCallBack!=null)
                        mCallBack.sendmessage(cropFile.getPath());
                    break;
                case CAMERA_REQUEST_CODE:
                    if (resultCode == RESULT_OK) {
                        String path;
                        // On 7.0 and later the File itself is reported, because a FileProvider Uri
                        // path is not a filesystem path; older versions report the file Uri's
                        // path, which is the same file.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            path = String.valueOf(cameraSavePath);
                        } else
                            path = uri.getEncodedPath();
                        Log.d("拍照返回图片路径:", path);
                        if (mCallBack!=null)
                            mCallBack.sendmessage(path);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPhotoZoom(Uri uri) {

        // Seconds since the epoch, so a value of 1700000000 gives a file named 1700000000img.jpg;
        // two crops in the same second get the same name.
        String str = String.valueOf(System.currentTimeMillis() / 1000);

        File direct = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        cropFile = new File(direct, str + "img.jpg");
        Uri mUri = Uri.fromFile(cropFile);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect and a 328 by 328 output ask the crop screen for a square image; the crop
        // activity applies these extras, not this code.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 328);
        intent.putExtra("outputY", 328);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The crop writes to cropFile through this Uri, which is why the CROP_REQUEST_CODE branch
        // reads cropFile and not the returned data.
        intent.putExtra("output", mUri);

        startActivityForResult(intent, CROP_REQUEST_CODE);
    }
    /**
     * Receives the file path of the photo taken or of the cropped picture.
     */
    public interface CallBack{
        void sendmessage(String message);
    }
}
