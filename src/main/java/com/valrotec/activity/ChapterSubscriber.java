/*
 * Handles the loaded directory on the main thread and ignores completion and errors. It checks the
 * panel's chapters field rather than the emitted list. When that field is empty, it shows loading
 * and has the book fetch the list, with the panel's onResult as callback.
 */
package com.valrotec.activity;

import java.util.List;

import com.valrotec.data.model.DirectoryModel;

class ChapterSubscriber extends rx.Subscriber<List<DirectoryModel>> {
  final ChapterListPanel outer;

  ChapterSubscriber(final ChapterListPanel panel) {
    super();
    outer = panel;
  }

  @Override public void onCompleted() {}

  @Override public void onError(final Throwable e) {}

  @Override public void onNext(final List<DirectoryModel> models) {
    showChapters(models);
  }

  public void showChapters(final List<DirectoryModel> chapters) {
    if (outer.chapters == null || outer.chapters.size() == 0) {
      ((BaseActivity) outer.context).showLoading();
      outer.book.loadChapterList(outer);
    } else {
      outer.chapterAdapter = new ChapterAdapter(outer);
      outer.chapterList.setAdapter(outer.chapterAdapter);
      outer.updateSelection(false);
    }
  }
}
