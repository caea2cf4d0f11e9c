package com.lorvaren.xuanr_preschooledu_leader.usercenter;

/**
 * 我的回复：与我的帖子同样的列表
 */
public class MyThreadFragment extends MyPostFragment {
}
