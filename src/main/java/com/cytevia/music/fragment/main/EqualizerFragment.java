/*
 * Shows a grid of sound-effect presets and records which one is selected. onViewCreated builds the
 * items from two parallel arrays, restores the selected index from AppSettings and binds
 * EffectAdapter, whose getView draws a check mark only on the item at checkedIndex. A click on an
 * ordinary preset saves its position and broadcasts it as the effect id. A click on the last item
 * instead opens the CustomEffect screen, and the grid is redrawn when that screen returns
 * RESULT_OK.
 */
package com.cytevia.music.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.activity.CustomEffect;
import com.cytevia.music.fragment.BaseFragment;
import com.cytevia.music.util.AppSettings;

import java.util.ArrayList;
import java.util.List;

public final class EqualizerFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	
	private List<EffectItem> effects;
	private EffectAdapter adapter;
	/**
	 * Position of the selected preset; both EffectAdapter.getView and the click handler compare
	 * against it.
	 */
	private int checkedIndex;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_equalizer, container, false);
	}
	
	/**
	 * Only request code 273, the one onItemClick passes for the custom screen, is handled.
	 * Redrawing here lets the check mark move to the custom item, whose index was set before the
	 * screen opened.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// returned from the custom effect screen
			case 273:
				adapter.notifyDataSetChanged();
				break;
				
			default:
				break;
			}
		}
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		GridView effectView = (GridView) view.findViewById(R.id.equalizer_gridview);
		
		effects = new ArrayList<EffectItem>();
		// images and names are paired by index, so both must keep the same order. The loop runs
		// over images.length, so a shorter names array would throw ArrayIndexOutOfBoundsException.
		int[] images = {
			R.drawable.effect_equalizer_handpick_common,
			R.drawable.effect_equalizer_handpick_rock,
			R.drawable.effect_equalizer_handpick_pop,
			R.drawable.effect_equalizer_handpick_dance,
			R.drawable.effect_equalizer_handpick_hip_hop,
			R.drawable.effect_equalizer_handpick_classical,
			R.drawable.effect_equalizer_handpick_bass,
			R.drawable.effect_equalizer_handpick_voice,
			R.drawable.effect_equalizer_handpick_custom
		};
		String[] names = {
				"普通/Normal"
				, "摇滚/Rock", "流行/Pop"
				, "舞曲/Dance", "嘻哈/Hip-Hop"
				, "古典/Classic", "增强/Enhance"
				, "人声/Voical", "自定义"
		};
		for (int i=0; i<images.length; i++) {
			EffectItem effect = new EffectItem();
			// Each preset bitmap is decoded again every time the view is created and is held in
			// its EffectItem.
			effect.image = BitmapFactory.decodeResource(getResources(), images[i]);
			effect.name = names[i];
			effects.add(effect);
		}
		
		checkedIndex = AppSettings.getEqualizerCheckedIndex(getActivity());
		effectView.setOnItemClickListener(this);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			effectView.setNumColumns(2);
		} else {
			effectView.setNumColumns(3);
		}
		
		adapter = new EffectAdapter();
		effectView.setAdapter(adapter);
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The last item, index 8 with nine presets, is the custom entry. It is marked as selected
		// and saved but sends no broadcast, and the grid is only redrawn once CustomEffect returns
		// RESULT_OK.
		if (position == effects.size() -1) {
			checkedIndex = position;
			AppSettings.putIntSetting(getActivity(), "equalizer_checked_index", position);
			Intent intent = new Intent();
			intent.setClass(getActivity(), CustomEffect.class);
			startActivityForResult(intent, 273);
			return;
		}
		
		// Clicking the preset that is already checked does nothing. For example, with checkedIndex
		// 0, a click on position 3 sets checkedIndex to 3, moves the check mark, saves 3 and
		// broadcasts effect_id 3.
		if (checkedIndex != position) {
			checkedIndex = position;
			adapter.notifyDataSetChanged();
			
			AppSettings.putIntSetting(getActivity(), "equalizer_checked_index", position);
			Intent intent = new Intent();
			intent.setAction("com.cytevia.music.AUDIO_EFFECT");
			intent.putExtra("effect_id", position);
			getActivity().sendBroadcast(intent);
		}
	}
	
	final class EffectAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			return effects.size();
		}

		@Override
		public final Object getItem(int position) {
			return getEffect(position);
		}
		
		private EffectItem getEffect(int position) {
			return effects.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			EffectViewHolder holder;
			// A new row view gets a holder tagged onto it; recycled rows reuse the tagged holder
			// instead of calling findViewById again.
			if (convertView == null) {
				holder = new EffectViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.equalizer_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.equalizer_image);
				holder.checked = (ImageView) convertView.findViewById(R.id.equalizer_checked);
				holder.name = (TextView) convertView.findViewById(R.id.equalizer_name);
				convertView.setTag(holder);
			} else {
				holder = (EffectViewHolder) convertView.getTag();
			}
			
			// Both branches set visibility because a recycled view may still show the mark from an
			// earlier position.
			if (checkedIndex == position) {
				holder.checked.setVisibility(View.VISIBLE);
			} else {
				holder.checked.setVisibility(View.GONE);
			}
			
			holder.name.setText(getEffect(position).name);
			holder.image.setImageBitmap(getEffect(position).image);
			return convertView;
		}
	}
	
	static final class EffectItem {
		String name;
		Bitmap image;
	}
	
	final static class EffectViewHolder {
		TextView name;
		ImageView image;
		ImageView checked;
	}
}
