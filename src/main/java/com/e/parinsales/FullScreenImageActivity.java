/*
 * Shows one image full screen, without a title bar or status bar. With type "path" it decodes a
 * local file on the spot. With any other type it loads the server image named by "imageUrl" under
 * the same uploads path ExpenseDetailActivity uses, keeping a spinner up until it arrives and
 * closing the screen if the load fails. The close image finishes the activity.
 */
package com.e.parinsales;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.e.parinsales.api.ApiClient;
import com.squareup.picasso.Picasso;

public class FullScreenImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the call fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen_image);

        // The "type" extra must be present. "path" means imageUrl holds a local file path, not a
        // server file name.
        if (getIntent().getStringExtra("type").equals("path")) {
            Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("imageUrl"));
            AppCompatImageView imageFull = findViewById(R.id.image_full);
            imageFull.setImageBitmap(bitmap);
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
        } else {
            Picasso.get().load(ApiClient.getBaseUrl().concat("uploads/expense/")
                    .concat(getIntent().getStringExtra("imageUrl")))
                    .into(findViewById(R.id.image_full), new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            // A failed download closes the screen instead of leaving the spinner
                            // on.
                            finish();
                        }
                    });
        }

        findViewById(R.id.image_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
