/*
 * Renders a list of Caret items on a cached thread pool and posts the laid-out list and a status
 * object through two LiveData streams. render() copies the list and submits a RenderTask stamped
 * with a new requestCounter value. Only a task whose stamp still equals the counter may post, and
 * each task cancels itself once the counter moves. A task parses, builds boxes for flagged items
 * and publishes, then computes one item at a time, republishing after each until the loader
 * reports no more work. setLoader, setSettings and setDisplayMetrics must be called before render,
 * because the task constructor reads them.
 */
package app.mathview;

import android.app.Application;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import app.color.ArgbColor;
import app.core.AppState;
import app.core.DialogHost;
import app.core.JobMonitor;
import app.core.LoaderInfo;
import app.core.Logger;
import app.core.NamedThreadFactory;
import app.eval.Computation;
import app.eval.EvalState;
import app.render.CallbackHandler;
import app.render.RenderHandler;
import app.render.Renderer;
import app.tree.TreeWalker;
import calc.Node;
import math.layout.IdentifierNode;
import math.layout.LayoutMetrics;
import math.layout.OperatorDictionary;
import math.layout.RenderSession;
import math.layout.RowAtom;
import math.layout.RowBox2;
import math.layout.StyledNode;
import math.layout.TextParams;

import us.evveno.android.CommonApplication;

public class MathViewModel extends AndroidViewModel {
    /**
     * A cached pool, so overlapping requests each get a thread instead of queueing behind a
     * superseded one.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory("math"));
    private final MutableLiveData resultLiveData = new MutableLiveData();
    private final JobMonitor timeout = new JobMonitor(30000L);
    /**
     * Version stamp for the latest request; a task compares against it before posting anything.
     */
    private final AtomicInteger requestCounter = new AtomicInteger(0);
    /**
     * Carries the shared LoaderInfo status, or null once a publish has cleared it.
     */
    private final MutableLiveData errorLiveData = new MutableLiveData();
    private BaseLoader loader;
    private DisplayMetrics displayMetrics;
    private OperatorDictionary config;
    private MathStyle settings;

    public MathViewModel(Application application) {
        super(application);
        // AppState must be initialised before its operator table is read as the default config.
        AppState.init(getApplication().getResources());
        this.config = AppState.operatorTable;
    }

    /**
     * Adapts renderer callbacks onto the session, so the renderer's output builds the session's
     * box and node list.
     */
    public static RenderHandler createListener(final RenderSession session) {
        return new CallbackHandler(new CallbackHandler.Callback() {
            @Override
            public void onStart() {
                session.notifyStart();
            }

            @Override
            public void onEvent(String name, Map params, String text) {
                session.notifyEvent(name, params, text);
            }
        });
    }

    /**
     * The lock makes incrementing the counter and submitting atomic with respect to the tasks'
     * start, publish and finish checks. With no loader nothing runs and the counter stays
     * unchanged. If submit throws, the error is posted through finish(), which passes because this
     * is still the current version.
     */
    public void render(List items) {
        synchronized (this) {
            if (this.loader != null) {
                int version = this.requestCounter.incrementAndGet();
                RenderTask task = new RenderTask(new ArrayList(items), version);
                try {
                    Future future = this.executor.submit(task);
                    this.timeout.track(future, task);
                } catch (RuntimeException e) {
                    task.status.errorInfo = new DialogHost(items.toString(), e);
                    task.finish();
                }
            }
        }
    }

    public LiveData getResult() {
        return this.resultLiveData;
    }

    public LiveData getError() {
        return this.errorLiveData;
    }

    public BaseLoader getLoaderInstance() {
        return this.loader;
    }

    public void setConfig(OperatorDictionary config) {
        this.config = config;
    }

    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    public void setLoader(BaseLoader loader) {
        this.loader = loader;
    }

    public void setSettings(MathStyle settings) {
        this.settings = settings;
    }

    /** Parses, computes and lays out one snapshot of the items on a worker thread. */
    private final class RenderTask implements Runnable, JobMonitor.Cancellable {
        private final List items;
        private final int version;
        private final Cancellation cancellation;
        private final LoaderInfo status;
        private final TextParams textParams;
        private final LayoutMetrics metrics;

        /**
         * The settings and metrics are copied into the task when it is submitted, so later setter
         * calls do not affect a running task.
         */
        private RenderTask(List items, int version) {
            this.items = items;
            this.version = version;
            cancellation = new Cancellation();
            status = new LoaderInfo();
            textParams = new TextParams();
            textParams.maxSize = settings.maxSize;
            textParams.background = new ArgbColor(settings.textColor);
            textParams.size = settings.accentColor;
            metrics = new LayoutMetrics(displayMetrics);
            metrics.setClipBounds(settings.clipBounds);
            metrics.setBounds(settings.bounds);
        }

        public void execute() {
            int size = items.size();
            try {
                cancellation.state = loader.createState();
                loader.parse(items, cancellation.state);
                prepare(size);
                if (isCancelled()) {
                    return;
                }
                publish();
                // A count of 1 makes each loop iteration compute one more item and republish; the
                // loop ends when compute returns false or the task is cancelled.
                while (loader.compute(items, cancellation.state, 1) && !isCancelled()) {
                    prepare(size);
                    publish();
                }
            } catch (Exception e) {
                // Exceptions during cancellation are not reported, but Errors caught below always
                // are.
                if (!isCancelled()) {
                    CommonApplication.getInstance().logError("MathViewModel", "execute", e);
                    status.errorInfo = new DialogHost(items.toString(), e);
                }
            } catch (Throwable e) {
                CommonApplication.getInstance().logError("MathViewModel", "execute", e);
                status.errorInfo = new DialogHost(items.toString(), e);
            }
            // Runs after success, failure or cancellation, so items finished so far still reach
            // observers if this version is current.
            try {
                prepare(size);
                publish();
            } catch (Exception e) {
                status.errorInfo = new DialogHost(items.toString(), e);
            }
        }

        /** Cancels the task when the thread was interrupted or a newer request was made. */
        boolean isCancelled() {
            // Thread.interrupted clears the interrupt flag, so the cancellation object records it
            // and later checks still see it.
            if ((Thread.interrupted() || version != requestCounter.get()) && !cancellation.isCancelled()) {
                cancel();
            }
            return cancellation.isCancelled();
        }

        @Override
        public void cancel() {
            cancellation.cancel();
        }

        void finish() {
            synchronized (MathViewModel.this) {
                // Only the current version gets here, so a cancellation reported as Timeout comes
                // from an interrupt or a call to cancel(), not from a newer request.
                if (version == requestCounter.get()) {
                    status.running = false;
                    if (isCancelled()) {
                        status.errorInfo = new DialogHost("Timeout");
                    }
                    errorLiveData.postValue(status);
                }
            }
        }

        void start() {
            synchronized (MathViewModel.this) {
                if (version == requestCounter.get()) {
                    status.running = true;
                    errorLiveData.postValue(status);
                }
            }
        }

        /**
         * With a parsed node, the renderer drives a session that yields the box, node count and
         * node list. Without one, non-empty text becomes a single identifier row with a node count
         * of 0. Empty text builds nothing, and the caret keeps its current box.
         */
        void buildBox(Caret caret, Renderer renderer) {
            Node node = caret.getNode();
            RowBox2 box;
            int nodeCount;
            List nodes;
            if (node != null) {
                RenderSession session = new RenderSession(config, caret.getOptions());
                renderer.render(node, createListener(session));
                box = session.getBox();
                nodeCount = session.getNodeCount();
                nodes = session.getNodes();
            } else {
                List children = new ArrayList();
                String text = caret.getText();
                if (!TextUtils.isEmpty(text)) {
                    IdentifierNode identifier = new IdentifierNode(new StyledNode());
                    identifier.setText(text);
                    children.add(identifier);
                }
                if (children.size() > 0) {
                    box = new RowBox2(new RowAtom());
                    box.setChildren(children);
                    nodeCount = 0;
                    nodes = null;
                } else {
                    box = null;
                    nodeCount = 0;
                    nodes = null;
                }
            }
            if (box != null) {
                // large trees are laid out without deep recursion
                if (nodeCount > 200) {
                    TreeWalker.walkAndRender(box, textParams);
                    TreeWalker.walkAndEmit(box, metrics);
                } else {
                    box.applyParams(textParams);
                    box.layout(metrics, null);
                }
                caret.setBox(box);
                caret.setNodes(nodes);
            }
        }

        /**
         * Rebuilds only items flagged as needing layout and clears the flag afterwards, so
         * repeated calls between compute steps redo only items that changed.
         */
        void prepare(int count) {
            Renderer renderer = loader.createRenderer();
            for (int i = 0; i < count; i++) {
                Caret caret = (Caret) items.get(i);
                if (caret.needsLayout()) {
                    Logger.debug("MathViewModel", "prepare=" + i);
                    buildBox(caret, renderer);
                    caret.setNeedsLayout(false);
                }
            }
        }

        void publish() {
            synchronized (MathViewModel.this) {
                if (version == requestCounter.get()) {
                    // Posts the same list object each time, so observers see items mutated in
                    // place by later steps.
                    resultLiveData.postValue(items);
                    if (errorLiveData.getValue() != null) {
                        errorLiveData.postValue(null);
                    }
                }
            }
        }

        @Override
        public void run() {
            // A task already superseded before it starts does nothing, not even the start() post.
            if (isCancelled()) {
                return;
            }
            try {
                start();
                execute();
            } finally {
                // In finally, so running is reset and the status posted even when execute throws.
                finish();
            }
        }
    }

    /**
     * Cancelled once its own flag is set or its evaluation state reports cancellation. The fields
     * are volatile so a cancel made on another thread is seen by the worker's checks.
     */
    public static class Cancellation implements JobMonitor.Cancellable {
        volatile EvalState state;
        volatile boolean cancelled;

        public boolean isCancelled() {
            if (!cancelled) {
                Computation state = this.state;
                if (state == null || !state.isCancelled()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void cancel() {
            // The evaluation state is cancelled first so loader loops polling it stop; if no state
            // exists yet, the flag alone marks the task as cancelled.
            Computation state = this.state;
            if (state != null) {
                state.cancel();
            }
            cancelled = true;
        }
    }
}
