/*
 * Circular progress view. Colors, text size, ring width, max and style come from RoundProgressBar
 * attributes, with defaults. onDraw paints the background ring, then either the percentage or a
 * custom text, then a progress arc whose sweep is proportional to progressnumber / max. Callers
 * change state through startinvalidate and setinvalidate, which post messages to stratHandler so
 * the redraw runs on the thread that created the view.
 */
package com.example.earlylanguage.framgement;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.example.earlylanguage.R;
import com.example.earlylanguage.utils.DensityUtils;

/**
 * 圆形进度条
 */
public class RoundProgressBar extends View implements View.OnClickListener {
	private Paint paint = new Paint();
	/**
	 * centre is a 2dp margin and radius is 30dp, both in pixels. The ring's bounding box therefore
	 * spans centre to centre + 2 * radius on each axis.
	 */
	int centre;
	int radius;
	// 最大进度
	private int max;
	// 当前进度
	private int progress;
	// 是否显示中间的进度
	private boolean textIsDisplayable;
	// 进度的风格，实心或者空心 外层边框圆环 内部填充圆环 默认是空心
	public static final int STROKE = 0;
	public static final int FILL = 1;
	private int style;

	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;

	// 当前进度条百分比
	int progressnumber = 0;
	// 需更新的下一个百分比
	int newprogressnumber;
	String textend = "";

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		centre = DensityUtils.dp2px(context, 2);
		radius = DensityUtils.dp2px(context, 30);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

		// 获取自定义属性和默认值
		roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor,
				getResources().getColor(R.color.progress_dialog_bg));
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor,
				getResources().getColor(R.color.update_tittle));
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor,
				getResources().getColor(R.color.update_tittle));
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize,
				DensityUtils.sp2px(context, 15));
		// The fallback width of 5 is used as raw pixels, not converted from dp.
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);

		mTypedArray.recycle();

		this.setOnClickListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		/**
		 * 画最外层的大圆环
		 */
		paint.setColor(roundColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(radius + centre, radius + centre, radius, paint); // 画出圆环

		/**
		 * 画进度百分比
		 */
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
		int percent = progressnumber;
		float textWidth = paint.measureText(percent + "%"); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
		float textStringWidth = paint.measureText(textend);
		// The percentage is drawn only in STROKE style while progressnumber is at most 100. In
		// every other case the gray textend string is drawn instead, so an empty textend draws
		// nothing.
		if (textIsDisplayable && style == STROKE && progressnumber <= 100) {
			canvas.drawText(percent + "%", radius - textWidth / 2, radius + textSize / 2, paint); // 画出进度百分比
		} else {
			paint.setColor(Color.GRAY);
			canvas.drawText(textend, radius - textStringWidth / 2, radius + textSize / 2, paint); // 画出文字
		}
		/**
		 * 画圆弧 ，画圆环的进度
		 */
		// 设置进度是实心还是空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setColor(roundProgressColor); // 设置进度的颜色
		RectF oval = new RectF(centre, centre, centre + radius * 2, centre + radius * 2); // 用于定义的圆弧的形状和大小的界限

		switch (style) {
		case STROKE: {
			paint.setStyle(Paint.Style.STROKE);
			// Integer arithmetic truncates the sweep. For example, progressnumber 25 with max 100
			// gives 9000 / 100 = 90 degrees, while progressnumber 1 gives 360 / 100 = 3 degrees,
			// not 3.6. A max of 0 throws ArithmeticException. A style other than STROKE or FILL
			// draws no arc.
			canvas.drawArc(oval, 0, progressnumber * 360 / max, false, paint); // 根据进度画圆弧
			break;
		}
		case FILL: {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawArc(oval, 0, progressnumber * 360 / max, true, paint); // 根据进度画圆弧
			break;
		}
		}

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * A redraw is posted only when the value changes. Pending 200 messages are removed first, so
	 * rapid updates collapse into one invalidate. progressnumber is set before the queued message
	 * runs, so that redraw sees the new value.
	 */
	public void startinvalidate(int pronumber) {
		newprogressnumber = pronumber;
		if (newprogressnumber != progressnumber) {
			stratHandler.removeMessages(200);
			stratHandler.sendEmptyMessage(200);
		}
		progressnumber = newprogressnumber;

	}

	/**
	 * Unlike startinvalidate, this queues a redraw on every call without removing earlier 201
	 * messages.
	 */
	public void setinvalidate(String text) {
		textend = text;
		stratHandler.sendEmptyMessage(201);
	}

	/**
	 * This Handler is bound to the looper of the thread that constructs the view. Both message
	 * codes end in the same invalidate().
	 */
	Handler stratHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				invalidate();
			} else if (msg.what == 201) {
				invalidate();
			}
		}

	};

}
