/*
 * Shows the user guide as a PDF loaded from app assets. It picks the Chinese file when the
 * localized Instructions string equals the Chinese title and the English file for every other
 * locale. The back button finishes the activity.
 */
package com.tordadex.fantasy.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tordadex.fantasy.R;
import com.pdfview.PDFView;

public class InstructionActivity extends AppCompatActivity {
    private PDFView pdfView;
    private void goBack(View view) {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        pdfView=findViewById(R.id.pdfView);
        if(getString(R.string.Instructions).equals("使用说明")){
            pdfView.fromAsset("instruction_zh.pdf").show();
        }else {
            pdfView.fromAsset("instruction_en.pdf").show();
        }
        View backBtn=findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this::goBack);
    }
}
