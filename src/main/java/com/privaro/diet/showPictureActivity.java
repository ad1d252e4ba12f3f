/*
 * Full-screen picture viewer: onCreate loads the "image_url" extra into a SmartImageView and
 * closes the activity when the picture is tapped.
 */
package com.privaro.diet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.privaro.customview.imageview.SmartImageView;
import com.privaro.miaocloud.R;

/**
 * 查看食物图片：显示 Intent 中 "image_url" 指向的图片，点击图片关闭
 */
public class showPictureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture);
        SmartImageView pictureView = findViewById(R.id.iv_show_food);
        // A missing extra gives null, which SmartImageView shows as its fail drawable.
        pictureView.setImageUrl(getIntent().getStringExtra("image_url"));
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
