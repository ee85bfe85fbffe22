package com.valrotec.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 供一卷下面的章节的holder
 */
class ChapterViewHolder {
	
	TextView wordCountText;		//字数 总数量
	TextView lastUpdateText;	//最后一次更新的时间

	ImageView fourthIcon;
	ImageView firstIcon;	//草稿状态下 --> 编辑
	ImageView thirdIcon;
	ImageView secondIcon;	//草稿状态下 --> 删除
	ImageView expandIcon;	//展开收起的图标

	TextView firstLabel;	//草稿状态下 --> 编辑
	TextView thirdLabel;
	TextView secondLabel;	//草稿状态下 --> 删除
	TextView fourthLabel;
	TextView chapterNameText;	//章节的title

	LinearLayout firstOption;	//草稿状态下，编辑的点击按钮
	LinearLayout thirdOption;
	LinearLayout secondOption;	//草稿状态下的删除
	LinearLayout fourthOption;
	LinearLayout expandPanel;	//需要展开的操作栏
}
