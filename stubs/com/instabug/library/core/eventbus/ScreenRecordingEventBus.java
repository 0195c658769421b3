/*
 * Stand-in for Instabug's screen-recording event bus: events posted by the recorder reach every
 * subscriber (RxJava 2).
 */
package com.instabug.library.core.eventbus;

import com.instabug.library.internal.video.ScreenRecordingEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class ScreenRecordingEventBus {
    private static final ScreenRecordingEventBus INSTANCE = new ScreenRecordingEventBus();
    private final Subject<ScreenRecordingEvent> subject = PublishSubject.<ScreenRecordingEvent>create().toSerialized();

    public static ScreenRecordingEventBus getInstance() {
        return INSTANCE;
    }

    public Disposable subscribe(Consumer<? super ScreenRecordingEvent> consumer) {
        return subject.subscribe(consumer);
    }

    public void post(ScreenRecordingEvent event) {
        subject.onNext(event);
    }
}
