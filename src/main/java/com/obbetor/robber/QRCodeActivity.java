/*
 * Shows a goods name, validity period and order string taken from the intent extras, and renders
 * the order string as a QR code bitmap of size 200 through QRCodeUtillity. The back icon is the
 * only click handled.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetor.robber.util.QRCodeUtillity;
import com.google.zxing.WriterException;

/**
 * @description 二维码页面展示
 * 
 */

public class QRCodeActivity extends Activity implements View.OnClickListener {

	private ImageView img_back;
	private TextView txt_goods_name;
	private TextView txt_valid_period;
	private ImageView img_qr_code;
	private TextView txt_qr_code;
	private Bitmap bmp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		img_qr_code = (ImageView) findViewById(R.id.img_qr_code);
		txt_qr_code = (TextView) findViewById(R.id.txt_qr_code);
		txt_goods_name = (TextView) findViewById(R.id.txt_goods_name);
		txt_valid_period = (TextView) findViewById(R.id.txt_valid_period);
		initView();

	}

	private void initView() {
		Bundle bundle = getIntent().getExtras();
		String goodsName = bundle.getString("goodsName");
		String period = bundle.getString("period");
		String order = bundle.getString("order");
		txt_goods_name.setText(goodsName);
		txt_valid_period.setText(period);
		txt_qr_code.setText(order);

		try {
			// If encoding fails the exception is swallowed, bmp stays null, and
			// setImageBitmap(null) below leaves the image view empty while the text fields still
			// show.
			bmp = QRCodeUtillity.createQRCode(order, 200);
		} catch (WriterException e) {
		}

		// bmp is a field, so the bitmap stays referenced for the life of the activity.
		img_qr_code.setImageBitmap(bmp);

	}

	@Override
	public void onClick(View v) {
		if (R.id.img_back == v.getId()) {
			finish();
		}
	}
}
