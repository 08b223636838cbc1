package com.quavatro.ingkee.model.home;

/**
 * The listener types are nested in HomeViewModelImpl, so this interface depends on that class.
 */
public interface HomeViewModel {
	/**
	 * 检查会话状态。
	 * @param listener 检查结果监听。
     */
	void checkSession(HomeViewModelImpl.SessionCheckListener listener);

	/**
	 * 检查评论提示信息。
	 * @param listener 监听结果，如果需要提示评论，就会回调，否则不操作。
     */
	void checkCommentTip(HomeViewModelImpl.CommentTipListener listener);

	/**
	 * 判断当前是否首次进入主页。
	 * @return 如果是首次进入，返回True；否则返回False。
     */
	boolean isFirstIntoMain();

	/**
	 * 获取拒绝评论的次数。
	 * @return 拒绝评论的次数。
     */
	int getRefusedTime();

	/**
	 * 把拒绝评论的次数加1。
     */
	void increaseRefusedTime();

	/**
	 * 标记已经评论过，不需要再提醒了。
     */
	void markHasCommented();
}
