package com.alsarex.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The robot control screen, opened from MainView's robot config button.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.button_setting).setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));
    }
}
