/*
 * Shows the app guide as an image gallery fed by ImageAdapter, with a row of eight dots below it.
 * onCreate inflates the binding, then setupViews wires the exit button and the gallery's selection
 * listener. The listener drives updateIndicators, which reads the list that addIndicators
 * rebuilds. Every route that calls finish opens UnifiedLoginActivity.
 */
package kr.ac.vallavo.portal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;

import java.util.ArrayList;

import kr.ac.vallavo.portal.adapter.ImageAdapter;
import kr.ac.vallavo.portal.common.BaseActivity;
import kr.ac.vallavo.portal.databinding.ActivityAppGuideBinding;

public class AppGuideActivity extends BaseActivity {

    private ArrayList<ImageView> indicators;
    private Context context;
    private ActivityAppGuideBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_app_guide);

        this.context = AppGuideActivity.this;

        setupViews();
    }

    @Override
    public void finish() {
        // The exit button and the default back action both come through here. CLEAR_TOP with
        // SINGLE_TOP reuses a login instance already in the task, and the zero transition
        // suppresses the animation.
        Intent intent = new Intent(context, UnifiedLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
        super.finish();
    }

    private void setupViews() {
        binding.btnExit.setVisibility(View.VISIBLE);

        binding.btnExit.setOnClickListener((View view) -> finish());

        // The count of 8 is fixed here and in onNothingSelected, not read from the adapter, so a
        // gallery position of 8 or more highlights no dot.
        addIndicators(context, binding.llIndicatorContainer, 8);
        binding.gallery.setAdapter(new ImageAdapter(context));

        binding.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
				updateIndicators(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// Rebuilding turns every dot gray, so no page is marked as selected.
				addIndicators(context, binding.llIndicatorContainer, 8);
			}
		});
    }


    private void addIndicators(Context context, LinearLayout layout, int count) {
        ArrayList<ImageView> indicators = new ArrayList<ImageView>();
        // Clearing first keeps repeated calls from adding a second row of dots.
        layout.removeAllViews();

        for(int i=0; i<count; i++) {
            ImageView indicator = new ImageView(context);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.leftMargin = 25;
            params.gravity = Gravity.CENTER;

            indicator.setLayoutParams(params);
            indicator.setImageResource(R.drawable.gray_circle);
            layout.addView(indicator);

            indicators.add(indicator);
        }

        // The list is replaced whole, so updateIndicators always works on the dots currently in
        // the layout.
        this.indicators = indicators;
    }

    private void updateIndicators(int position) {
        for(ImageView indicator : indicators) {
            // indexOf gives each dot its position, and only the dot matching the selection turns
            // black; position 2 blackens the third dot.
            indicator.setImageResource(indicators.indexOf(indicator) == position ? R.drawable.black_circle : R.drawable.gray_circle);
        }
    }
}
