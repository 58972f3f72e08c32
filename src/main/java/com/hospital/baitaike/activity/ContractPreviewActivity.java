/*
 * Renders each page of a local PDF file into a bitmap as wide as the screen and shows the pages
 * top to bottom in a vertical RecyclerView through ContractImageAdapter. The file path comes from
 * the launching intent. Rendering runs synchronously inside initData, after the views are bound
 * and before the adapter receives the list. When the file cannot be opened or read, the list stays
 * empty and no pages are shown.
 */
package com.hospital.baitaike.activity;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hospital.baitaike.R;
import com.hospital.baitaike.adapter.ContractImageAdapter;
import com.obnovio.sdk.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContractPreviewActivity extends BaseActivity implements View.OnClickListener {


    private TextView tvTitle;
    private RecyclerView rlvContract;
    private String url;
    /**
     * Holds the rendered pages. It stays empty when pdfToImage returns null, so the adapter always
     * receives a non-null list.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    private ContractImageAdapter adapter;

    @Override
    public void setMyContentView() {
        setContentView(R.layout.activity_contract_preview);
    }

    @Override
    public void initHandler() {

    }

    @Override
    public void initData() {
        initView();
        tvTitle.setText("合同详情");
        // Despite its key, the extra is used as a file path, because pdfToImage opens it with new
        // File.
        url = getIntent().getStringExtra("web_view_url");
        List<Bitmap> images = pdfToImage(url);
        if (images != null) {
            bitmaps.addAll(images);
        }
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rlvContract.setLayoutManager(manager);
        adapter = new ContractImageAdapter(this);
        rlvContract.setAdapter(adapter);
        adapter.setData(bitmaps);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        rlvContract = (RecyclerView) findViewById(R.id.rlv_contract);
        tvTitle.setOnClickListener(this);
        rlvContract.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Returns one bitmap per page in page order, or null when the file is missing or PdfRenderer
     * fails. Each height keeps the page's aspect ratio: a 1080-pixel-wide screen and a 595x842
     * page give 842*1080/595 = 1528.3, truncated to a 1080x1528 bitmap.
     */
    private List<Bitmap> pdfToImage(String fullPath) {
        ParcelFileDescriptor descriptor;
        try {
            descriptor = ParcelFileDescriptor.open(new File(fullPath), ParcelFileDescriptor
                    .MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // PdfRenderer takes ownership of the descriptor, so closing the renderer also releases
            // the file.
            PdfRenderer renderer = new PdfRenderer(descriptor);
            int pageCount = renderer.getPageCount();
            List<Bitmap> listPic = new ArrayList<>();
            WindowManager wm = getWindowManager();
            float screenWidth = wm.getDefaultDisplay().getWidth();
            float screenHeight = wm.getDefaultDisplay().getHeight();
            for (int i = 0; i < pageCount; i++) {
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next openPage.
                PdfRenderer.Page page = renderer.openPage(i);
                // 设置图片宽度为屏幕宽度，高度等比例变化
                Bitmap bitmap = Bitmap.createBitmap((int) screenWidth,
                        (int) (page.getHeight() * screenWidth / page.getWidth()),
                        Bitmap.Config.ARGB_8888);
                // A null clip and a null transform make the page scale to fill the whole bitmap.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                listPic.add(bitmap);
                page.close();
            }
            renderer.close();
            return listPic;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                // Releases the file handle before reporting failure with null.
                descriptor.close();
            } catch (IOException ignored) {
            }
            return null;
        }
    }
}
