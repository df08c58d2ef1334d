/*
 * Shows one locally stored photo full screen and lets the user share it, delete it, or leave. The
 * photo location arrives as the "photoUrl" string extra, is parsed once into photoUri, and that
 * same Uri drives display, sharing and deletion.
 */
package profile.analyze.privateaccount.inanalyze.viewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.github.chrisbanes.photoview.PhotoView;

import es.dmoral.toasty.Toasty;

import java.io.File;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.helper.Tools;

public class ActivityPhotoView extends AppCompatActivity {

    private PhotoView photoView;
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        Tools.setPhotoViewStatusBar(this);


        photoView = findViewById(R.id.photo_view);


        photoUri = Uri.parse(getIntent().getStringExtra("photoUrl"));
        photoView.setImageURI(photoUri);


        ImageView imageViewShare = findViewById(R.id.imageViewShare);
        imageViewShare.setOnClickListener(v -> shareImage(photoUri));


        ImageView imageViewDelete = findViewById(R.id.imageViewDelete);
        imageViewDelete.setOnClickListener(v -> deletePhoto(photoUri));


        ImageView imageViewBack = findViewById(R.id.back_button);
        imageViewBack.setOnClickListener(v -> finish());
    }

    private void shareImage(Uri photoUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");


        // The read grant lets the app chosen in the chooser open the content Uri built below.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(photoUri.getPath()));


        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);


        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_photo_via)));
    }

    private void deletePhoto(Uri photoUri) {

        File file = new File(photoUri.getPath());


        // This gives three outcomes: the file is missing, deleting it fails, or it is deleted.
        if (file.exists()) {

            if (file.delete()) {

                Toasty.success(this, R.string.photo_deleted_successfully, Toast.LENGTH_SHORT).show();
                // The viewer closes only after a successful delete, so it never keeps showing a
                // photo that has been removed.
                finish();
            } else {

                Toasty.warning(this, R.string.photo_deleted_failed, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toasty.warning(this, R.string.photo_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
