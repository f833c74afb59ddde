/*
 * Lets the user choose a camera shot or an album photo, then turns the result into a 200-pixel
 * square, shows it and uploads it. Tapping a row dismisses the dialog and starts the matching
 * screen through the fragment if there is one, or else through the activity. setImageView and
 * setHostUrl must be called before a photo arrives, since setPhoto uses both.
 */
package com.brarolia.shb.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarolia.wecare.indonesia.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Dialog to take a photo or pick one from the album. The photo is cropped to a square, shown in
 * the image view and sent as JPEG in the body of an HTTP POST to the host URL, whose reply body is
 * the result code. The handler then gets what 0 for result 0, -100 with arg1 = the result code
 * (-1 when the reply is not HTTP 200) for any other, or -102 when the upload throws.
 * Request codes 1 to 3 are this dialog's: the host hands their results to onActivityResult.
 */
public class PhotoDialog extends BaseDialog {
    /**
     * Failures are logged here and are also sent to the handler.
     */
    private static Logger logger = LoggerFactory.getLogger("SHBLog");
    /**
     * The host sends results here by these codes, so its own request codes must not reuse 1 to 3.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    private static final int REQUEST_CROP = 3;
    /**
     * The edge length in pixels, used both for the crop screen's output and for the final scaled
     * photo.
     */
    private static final int PHOTO_SIZE = 200;

    private Activity activity;
    private Fragment fragment;
    private Handler handler;
    private ImageView imageView;
    private String hostUrl;

    public PhotoDialog(Activity activity, Handler handler) {
        super(activity);
        this.activity = activity;
        this.handler = handler;
        init();
    }

    public PhotoDialog(Fragment fragment, Handler handler) {
        // The fragment must be attached at this point, since its activity becomes the dialog's
        // context.
        super(fragment.getActivity());
        this.fragment = fragment;
        this.handler = handler;
        init();
    }

    private void init() {
        setTitle(R.string.text_select);
        setNegativeButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    @Override
    protected View getView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // With no output file given, the camera returns only a small bitmap in the "data" extra,
        // which is what onActivityResult reads.
        layout.addView(getItemView(context, R.string.text_take_photo,
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA));
        // A pick returns the chosen image's content Uri in getData.
        layout.addView(getItemView(context, R.string.text_choose_photo,
                new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"),
                REQUEST_ALBUM));
        return layout;
    }

    private TextView getItemView(Context context, int textRes, final Intent intent, final int requestCode) {
        TextView item = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setText(textRes);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so the dialog is not still showing when the user comes back; the
                // same intent object is reused on every tap.
                dismiss();
                startActivityForResult(intent, requestCode);
            }
        });
        return item;
    }

    /**
     * Takes the results of request codes 1 to 3 and ignores any other and any cancelled one. The
     * camera and the crop screen return the photo in the "data" extra; an album pick goes to the
     * crop screen, or is cropped here when the device has none.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
            case REQUEST_CROP:
                // Null when the app returned no bitmap; the photo is then dropped and no message
                // is sent.
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap != null) {
                    setPhoto(bitmap);
                }
                break;
            case REQUEST_ALBUM:
                cropPhoto(data.getData());
                break;
            default:
                break;
        }
    }

    private void startActivityForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private void cropPhoto(Uri uri) {
        // This is not a public action, so some devices have no activity for it; resolveActivity
        // checks for one first.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", PHOTO_SIZE);
        intent.putExtra("outputY", PHOTO_SIZE);
        // Asks the crop screen to put the bitmap in the "data" extra, which is what the
        // REQUEST_CROP case reads.
        intent.putExtra("return-data", true);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CROP);
            return;
        }
        // With no crop screen, the full image is decoded here and setPhoto crops it instead; an
        // image that decodeStream cannot read gives null and is skipped.
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null) {
                setPhoto(bitmap);
            }
        } catch (Exception e) {
            logger.error("Read picked photo failed!", e);
            // A read failure is reported as -102, the same code an upload failure uses.
            handler.sendEmptyMessage(-102);
        }
    }

    /**
     * Cuts the middle square of the photo, scales it down, shows it and uploads it.
     */
    private void setPhoto(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // E.g. a 640x480 photo gives size 480 and offsets 80 and 0, so the middle 480x480 square
        // is kept and then scaled to 200x200.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                (bitmap.getHeight() - size) / 2, size, size);
        Bitmap photo = Bitmap.createScaledBitmap(square, PHOTO_SIZE, PHOTO_SIZE, true);
        imageView.setImageBitmap(photo);
        upload(photo, hostUrl);
    }

    private void upload(final Bitmap photo, final String url) {
        // Runs off the calling thread because Android does not allow network calls on the main
        // thread; the handler receives the outcome on its own looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // Compressed before connecting, so the exact body length is known for
                    // fixed-length mode.
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, body);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        conn.setDoOutput(true);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "image/jpeg");
                        // Sends that byte count as Content-Length and streams without buffering,
                        // so the bytes written must match it exactly.
                        conn.setFixedLengthStreamingMode(body.size());
                        OutputStream out = conn.getOutputStream();
                        body.writeTo(out);
                        out.close();
                        // Stays -1 when the status is not 200, and is then sent as -100 with arg1
                        // set to -1.
                        int result = -1;
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                            // Only the first line counts: "0" means success, " 12 " gives -100
                            // with arg1 12, and an empty or non-numeric body throws and ends as
                            // -102.
                            result = Integer.parseInt(reader.readLine().trim());
                            reader.close();
                        }
                        if (result == 0) {
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendMessage(handler.obtainMessage(-100, result, 0));
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    // Also covers a null or malformed hostUrl, which makes new URL throw.
                    logger.error("Upload photo failed!", e);
                    handler.sendEmptyMessage(-102);
                }
            }
        }, "PhotoUpload").start();
    }
}
