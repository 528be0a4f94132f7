package beltavel.apps.promosan;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Shows a count from startCount down to 1 in a TextView, one number a second, each fading out,
 * then tells its listener that the count has ended.
 */
public class CountDownAnimation {

	private TextView textView;
	private int startCount;
	private int count;
	private Animation animation;
	private CountDownListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable countDown = new Runnable() {
		@Override
		public void run() {
			if (count > 0) {
				textView.setText(String.valueOf(count));
				textView.startAnimation(animation);
				count--;
				handler.postDelayed(this, 1000);
			} else {
				textView.setText("");
				if (listener != null) {
					listener.onCountDownEnd(CountDownAnimation.this);
				}
			}
		}
	};

	public CountDownAnimation(TextView textView, int startCount) {
		this.textView = textView;
		this.startCount = startCount;
		animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(1000);
	}

	/** Starts the count from the beginning; a count already running starts over. */
	public void start() {
		handler.removeCallbacks(countDown);
		count = startCount;
		handler.post(countDown);
	}

	/** Stops the count without telling the listener. */
	public void cancel() {
		handler.removeCallbacks(countDown);
		textView.clearAnimation();
		textView.setText("");
	}

	public void setCountDownListener(CountDownListener listener) {
		this.listener = listener;
	}

	public interface CountDownListener {
		void onCountDownEnd(CountDownAnimation animation);
	}
}
