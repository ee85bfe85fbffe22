/*
 * Lists the chapters of one volume. Each row shows name, word count and last update, plus a
 * collapsible panel of four action buttons. getView picks a status icon and the enabled buttons
 * from the book's check and VIP flags and the chapter's on-shelf, timed, draft and VIP state. The
 * adapter is itself the click listener: the expand arrow toggles the chapter's showHanderView flag
 * and redraws the list, and an enabled button reports volume index and row position to the
 * VolumeEditListener. Each clickable view carries its row position as its tag, set in getView.
 */
package com.valrotec.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.callback.VolumeEditListener;
import com.valrotec.data.model.ChapterInVolumeModel;
import com.valrotec.data.model.WriteBookDetailModel;

import java.util.List;

/**
 * 一卷下面章节的适配器
 */
public class ChapterInVolumeAdapter extends BaseAdapter implements OnClickListener {

	private List<ChapterInVolumeModel> chapters;  //一个卷下多个章节的集合
	/**
	 * Chapter of the row last bound; only meaningful inside the current getView call.
	 */
	private ChapterInVolumeModel currentChapter;  //一个卷下面的的单一章节
	/**
	 * Passed unchanged as the first argument of every VolumeEditListener call, so the receiver
	 * knows which volume's chapter was tapped.
	 */
	private int volumeIndex;
	private Context context;

	/**
	 * May be null; then only the expand arrow reacts to clicks, and the four buttons do nothing.
	 */
	private VolumeEditListener listener;

	/**
	 * Its check and VIP flags choose the status branch in getView; when it is null, no icon or
	 * button state is applied.
	 */
	private WriteBookDetailModel writeBookDetailModel;	//单一作品的详情model
	private Resources resources;
	private int enabledTextColor;	// 文案状态是可点击的颜色
	private int disabledTextColor;	//文案状态是不可点击的颜色

	public ChapterInVolumeAdapter(WriteBookDetailModel currentBook, Context context, List<ChapterInVolumeModel> chapters
			, int volumeIndex, VolumeEditListener listener) {
		this.chapters = chapters;
		this.context = context;
		resources = context.getResources();
		this.listener = listener;
		this.volumeIndex = volumeIndex;
		this.writeBookDetailModel = currentBook;
		// Both colors are resolved once here, so getView and setActionState only reuse the two
		// ints.
		enabledTextColor = resources.getColor(R.color.black_6f);
		disabledTextColor = resources.getColor(R.color.line_gray);
	}

	@Override
	public int getCount() {
		return this.chapters == null ? 0 : this.chapters.size();
	}

	@Override
	public Object getItem(int position) {
		return this.chapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置单一章节状态的显示和配置
	 * @param holder ViewHolder对象
	 * @param isDraft	是不是草稿
	 * @param isTimingPublish	定时发布
	 * @param isVip	VIP章节
     */
	public void applyStatusIcons(ChapterViewHolder holder, int isDraft, int isTimingPublish, int isVip) {
		// Only one icon fits on the right, so later checks overwrite earlier ones: VIP beats
		// timed, and timed beats draft. For example, (GONE, VISIBLE, VISIBLE) for a timed VIP
		// chapter ends with the VIP icon only.
		Drawable drawable = null;
		if (isDraft == View.VISIBLE) {
			drawable = resources.getDrawable(R.drawable.ic_draft);	//草稿
		}

		if (isTimingPublish == View.VISIBLE) {
			drawable = resources.getDrawable(R.drawable.ic_timed_publishing);	//定时发布
		}

		if (isVip == View.VISIBLE) {
			drawable = resources.getDrawable(R.drawable.ic_vip_chapter);		//VIP章节
		}

		if (drawable != null) {
			// setCompoundDrawables needs bounds already set on the drawable, so they are set to
			// its minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		}

		// With all three flags GONE the drawable stays null, which clears any icon left on a
		// recycled row.
		holder.chapterNameText.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * 设置操作按钮是否可点击
	 * @param holder ViewHolder对象
	 * @param ifCanDo  是否可以点击
	 * @param whichOption	四个按钮的任意一个
     */
	public void setActionState(ChapterViewHolder holder, boolean ifCanDo, int whichOption) {
		// Values 0 to 3 select the first to fourth button; any other value changes nothing.
		// Enabling registers this adapter as click listener, while disabling greys the label and
		// swaps in the disabled icon.
		switch(whichOption) {
			case 0:
				if (ifCanDo) {		//可以点击就设置监听
					holder.firstOption.setOnClickListener(this);	 //注册监听
					holder.firstLabel.setTextColor(enabledTextColor);	//设置文字的颜色灰度
					holder.firstIcon.setBackgroundResource(R.drawable.ic_first_action_enabled);	//设置图标
				} else {
					holder.firstOption.setClickable(false);			//不能点击
					holder.firstLabel.setTextColor(disabledTextColor);
					holder.firstIcon.setBackgroundResource(R.drawable.ic_first_action_disabled);
				}
				break;
			case 1:
				if (ifCanDo) {
					holder.secondOption.setOnClickListener(this);
					holder.secondLabel.setTextColor(enabledTextColor);
					holder.secondIcon.setBackgroundResource(R.drawable.ic_second_action_enabled);
				} else {
					holder.secondOption.setClickable(false);
					holder.secondLabel.setTextColor(disabledTextColor);
					holder.secondIcon.setBackgroundResource(R.drawable.ic_second_action_disabled);
				}
				break;
			case 2:
				if (ifCanDo) {
					holder.thirdOption.setOnClickListener(this);
					holder.thirdLabel.setTextColor(enabledTextColor);
					holder.thirdIcon.setBackgroundResource(R.drawable.ic_third_action_enabled);
				} else {
					holder.thirdOption.setClickable(false);
					holder.thirdLabel.setTextColor(disabledTextColor);
					holder.thirdIcon.setBackgroundResource(R.drawable.ic_third_action_disabled);
				}
				break;
			case 3:
				if (ifCanDo) {
					holder.fourthOption.setOnClickListener(this);
					holder.fourthLabel.setTextColor(enabledTextColor);
					holder.fourthIcon.setBackgroundResource(R.drawable.ic_forth_action_enabled);
				} else {
					holder.fourthOption.setClickable(false);
					holder.fourthLabel.setTextColor(disabledTextColor);
					holder.fourthIcon.setBackgroundResource(R.drawable.ic_forth_action_disabled);
				}
				break;
		}
	}

	/**
	 * 从外面设置所有的按钮的可点击状态
	 * @param holder  ViewHolder对象
     */
	public void setActionStates(ChapterViewHolder holder, boolean ifCanFirst, boolean ifCanSecond,
								boolean ifCanThird, boolean ifCanForth) {
		// The four booleans map in order to the buttons that onClick routes to publishChapter,
		// editChapter, sortChapters and deleteChapter.
		setActionState(holder, ifCanFirst, 0);
		setActionState(holder, ifCanSecond, 1);
		setActionState(holder, ifCanThird, 2);
		setActionState(holder, ifCanForth, 3);
	}

	/**
	 * 判断是否已经上架发布了
	 * @param chapterInVolumeModel 某一个章节
	 * @return 上架发布
     */
	public boolean isOnShelf(ChapterInVolumeModel chapterInVolumeModel) {
		// A chapter counts as on shelf only if it is checked, not a draft and not scheduled; a
		// checked chapter with a timed publish returns false.
		if (chapterInVolumeModel.isCheck() && !chapterInVolumeModel.isDraft() && !chapterInVolumeModel.isPublishAtTime()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChapterViewHolder holder;
		// Views are looked up once per inflated row and kept in the tag; recycled rows reuse them.
		if (convertView == null) {
			holder = new ChapterViewHolder();
			convertView = View.inflate(context, R.layout.item_chapter, null);
			holder.chapterNameText = (TextView)convertView.findViewById(R.id.text_chapter_name);
			holder.wordCountText = (TextView)convertView.findViewById(R.id.text_word_count);
			holder.lastUpdateText = (TextView)convertView.findViewById(R.id.text_last_update);
			holder.expandIcon = (ImageView)convertView.findViewById(R.id.image_chapter_expand);
			holder.firstOption = (LinearLayout)convertView.findViewById(R.id.layout_chapter_first);	//草稿状态下的-->编辑
			holder.secondOption = (LinearLayout)convertView.findViewById(R.id.layout_chapter_second); //草稿状态下的--> 删除
			holder.thirdOption = (LinearLayout)convertView.findViewById(R.id.layout_chapter_third);
			holder.fourthOption = (LinearLayout)convertView.findViewById(R.id.layout_chapter_fourth);
			holder.firstIcon = (ImageView)convertView.findViewById(R.id.image_chapter_first);			//草稿状态下的--> 编辑的图标
			holder.secondIcon = (ImageView)convertView.findViewById(R.id.image_chapter_second);			//草稿状态下的--> 删除的图标
			holder.thirdIcon = (ImageView)convertView.findViewById(R.id.image_chapter_third);
			holder.fourthIcon = (ImageView)convertView.findViewById(R.id.image_chapter_fourth);
			holder.firstLabel = (TextView)convertView.findViewById(R.id.text_chapter_first);			//草稿状态下的--> 编辑的文字
			holder.secondLabel = (TextView)convertView.findViewById(R.id.text_chapter_second); 			//草稿状态下的--> 删除的文字
			holder.thirdLabel = (TextView)convertView.findViewById(R.id.text_chapter_third);
			holder.fourthLabel = (TextView)convertView.findViewById(R.id.text_chapter_fourth);
			holder.expandPanel = (LinearLayout)convertView.findViewById(R.id.layout_chapter_expand);	//需要点击才能显示出来的

			convertView.setTag(holder);
		} else {
			holder = (ChapterViewHolder) convertView.getTag(); // 取出holder
		}
		
		// Expand state, texts, colors and tags are reset on every bind, because a recycled row
		// still holds the previous chapter's values.
		currentChapter = this.chapters.get(position);	//得到当前的单一章节
		// The per-chapter flag, not the view, remembers whether the panel is open, so the state
		// survives recycling and scrolling.
		if (currentChapter.isShowHanderView()) {
			holder.expandPanel.setVisibility(View.VISIBLE);
			holder.expandIcon.setBackgroundResource(R.drawable.ic_expand_up);
		} else {
			holder.expandPanel.setVisibility(View.GONE);
			holder.expandIcon.setBackgroundResource(R.drawable.ic_expand_down);
		}

		holder.chapterNameText.setText(currentChapter.getChapterName());
		// The count is followed by the character 字, so 3200 is shown as 3200字.
		holder.wordCountText.setText(currentChapter.getWordCount() + "字");
		holder.lastUpdateText.setText(currentChapter.getLastUpdate());

		holder.expandIcon.setOnClickListener(this);
		// Labels start in the enabled color; setActionStates below greys out the ones it disables.
		holder.secondLabel.setTextColor(enabledTextColor);
		holder.thirdLabel.setTextColor(enabledTextColor);
		holder.fourthLabel.setTextColor(enabledTextColor);
		holder.firstLabel.setTextColor(enabledTextColor);
		// Each clickable view stores the row position so onClick can find the chapter and report
		// it.
		holder.thirdOption.setTag(position);
		holder.expandIcon.setTag(position);
		holder.secondOption.setTag(position);
		holder.thirdOption.setTag(position);
		holder.fourthOption.setTag(position);
		holder.firstOption.setTag(position);

		// Without a book, no status icon or button state is applied here.
		if (writeBookDetailModel != null) {
			Log.i("ChapterInVolumeAdapter", "writeBookDetailModel: " + writeBookDetailModel);
			Log.i("ChapterInVolumeAdapter", "chapterInVolumeModel: " + currentChapter);
			if (writeBookDetailModel.isIsCheck()) {
				// Order matters: the on-shelf tests run before the timed tests, and drafts are
				// reached only after both. A VIP chapter on shelf enables only the third button,
				// which sorts.
				if (writeBookDetailModel.isIsVip()) {	//VIP书籍
					if (currentChapter.isVip() && isOnShelf(currentChapter)) {	//VIP章节且已经上架
						applyStatusIcons(holder, View.GONE, View.GONE, View.VISIBLE);
						setActionStates(holder, false, false, true, false);
					}else if(currentChapter.isVip() && currentChapter.isPublishAtTime()){	//vip文章的定时投稿
						// A scheduled VIP chapter passes both timed and VIP flags, which
						// applyStatusIcons resolves to the VIP icon; only the first button is
						// enabled.
						applyStatusIcons(holder, View.GONE, View.VISIBLE, View.VISIBLE);
						setActionStates(holder, true, false, false, false);
					}else if (!currentChapter.isVip() && isOnShelf(currentChapter)) {	//免费章节的上架
						applyStatusIcons(holder, View.GONE, View.GONE, View.GONE);
						setActionStates(holder, false, false, true, false);
					}else if (!currentChapter.isVip() && currentChapter.isPublishAtTime()) {//免费章节的定时投稿
						applyStatusIcons(holder, View.GONE, View.VISIBLE, View.GONE);
						setActionStates(holder, true, false, false, false);
					} else if (currentChapter.isDraft()) {									//草稿
						applyStatusIcons(holder, View.VISIBLE, View.GONE, View.GONE);
						// Drafts of a checked book enable publish, edit and delete, but not sort.
						setActionStates(holder, true, true, false, true);
					} else {
						// Only logged; the icon and button states are not touched here.
						Log.i("ChapterInVolumeAdapter", "ERROR! in checked book and is onshelf");
					}
				} else {
					if (isOnShelf(currentChapter)) {	//免费书籍且已经上架
						applyStatusIcons(holder, View.GONE, View.GONE, View.GONE);
						setActionStates(holder, false, false, true, false);
					} else if (currentChapter.isPublishAtTime()) {							//定时投稿
						applyStatusIcons(holder, View.GONE, View.VISIBLE, View.GONE);
						setActionStates(holder, true, true, false, true);
					} else if (currentChapter.isDraft()) {									//草稿
						applyStatusIcons(holder, View.VISIBLE, View.GONE, View.GONE);
						setActionStates(holder, true, true, false, true);
					} else {
						Log.i("ChapterInVolumeAdapter", "ERROR! in checked book and is not onshelf");
					}
				}
			} else {
				// unchecked book's chapter only has 'draft' status
				if (currentChapter.isDraft()) {
					// A draft in an unchecked book can be edited or deleted, but not published or
					// sorted.
					applyStatusIcons(holder, View.VISIBLE, View.GONE, View.GONE);
					setActionStates(holder, false, true, false, true);
				} else {
					Log.i("ChapterInVolumeAdapter", "ERROR! The chapter in uncheck book can only be draft!");
				}
			}
		}

		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		// Reads the row position stored as the view's tag in getView.
		Integer pos = (Integer)v.getTag();
		// The arrow flips the chapter's flag, and notifyDataSetChanged rebinds the rows, so
		// getView shows or hides the panel and swaps the arrow icon.
		if (v.getId() == R.id.image_chapter_expand) {
			chapters.get(pos).setShowHanderView(!chapters.get(pos).isShowHanderView());
			notifyDataSetChanged();
		} else {
			if (listener != null) {
				// Each button id maps to one listener call; any other id is ignored.
				switch(v.getId()) {
				case R.id.layout_chapter_first:
					listener.publishChapter(volumeIndex, pos);
					break;
				case R.id.layout_chapter_second:
					listener.editChapter(volumeIndex, pos);
					break;
				case R.id.layout_chapter_third:
					listener.sortChapters(volumeIndex, pos);
					break;
				case R.id.layout_chapter_fourth:
					listener.deleteChapter(volumeIndex, pos);
					break;
				}
			}
		}
		
	}
}
