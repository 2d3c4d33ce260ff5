/*
 * An ImageView that downloads a bitmap from a URL on the MPools executor and hands the result to a
 * Handler, so the image is set on the thread that created the view. A failed download yields null
 * and leaves the current image in place.
 */
package andr.widgets;

import andr.utils.MPools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.selmero.invoicing.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MImageView extends ImageView {

	Context context;

	/**
	 * Only the code-built constructor sets the pic1 placeholder and FIT_XY scaling; the XML
	 * constructor keeps what the layout specifies.
	 */
	public MImageView(Context context) {
		super(context);
		this.context = context;
		setImageResource(R.drawable.pic1);
		this.setScaleType(ScaleType.FIT_XY);
	}

	public MImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bitmap bitmap = (Bitmap) msg.obj;
			if (bitmap != null) {
				setImageBitmap(bitmap);
			}
		}
	};

	public void loadImg(final String url) {

		MPools.getPools().execute(new Runnable() {

			@Override
			public void run() {
				Log.v("url:", url);
				Bitmap bitmap = downloadBitmap(url);
				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				msg.obj = bitmap;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Returns null on any exception, including a bad URL or undecodable data, and always
	 * disconnects the connection afterwards.
	 */
	private Bitmap downloadBitmap(String imageUrl) {
		Bitmap bitmap = null;
		HttpURLConnection con = null;
		try {

			URL url = new URL(imageUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.connect(); 

			InputStream is = con.getInputStream(); 
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return bitmap;
	}
}
