/*
 * When subscribed on the io scheduler, loads the book's directory into the panel's chapters field,
 * refreshes its read keys and emits the list once. It sends no onCompleted, so only onNext reaches
 * ChapterSubscriber.
 */
package com.valrotec.activity;

import java.util.List;

import com.valrotec.data.dao.DirectoryDAO;
import com.valrotec.data.model.DirectoryModel;

class ChapterLoader implements rx.Observable.OnSubscribe<List<DirectoryModel>> {
  final ChapterListPanel outer;

  ChapterLoader(final ChapterListPanel panel) {
    outer = panel;
  }

  @Override public void call(final rx.Subscriber<? super List<DirectoryModel>> subscriber) {
    loadChapters(subscriber);
  }

  public void loadChapters(final rx.Subscriber<? super List<DirectoryModel>> subscriber) {
    DirectoryDAO dao = new DirectoryDAO();
    outer.chapters = dao.getDirectories(outer.book.getBookId());
    outer.loadReadKeys();
    subscriber.onNext(outer.chapters);
  }
}
