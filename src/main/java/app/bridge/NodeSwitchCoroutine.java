/*
 * Coroutine body that may switch the activity to another node and then drains the bridge's queue
 * of non-cloud recovery callbacks. invokeSuspend never suspends: it calls switchNode only when a
 * node is given and its id differs from targetNodeId, and logs any failure under "Network". It
 * then snapshots and clears bridge.nonCloudRecoveryCallbacks, nulls bridge.nonCloudRecoveryJob and
 * invokes each callback with whether a node was given.
 */
package app.bridge;

import com.lorvevel.club.MainActivity;
import com.lorvevel.club.network.GameNode;
import com.lorvevel.club.webview.WebAppInterface;

import app.tunnel.TunnelLog;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import kotlin.Unit;
import kotlin.Result;

import kotlin.collections.CollectionsKt;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

/**
 * Switches to the given node unless it is already the current one, then runs and clears the
 * pending non-cloud recovery callbacks with whether a node was available.
 */
public final class NodeSwitchCoroutine extends SuspendLambda implements
    Function2<Object, Object, Object> {
  public Object scope;
  public final GameNode node;
  public final String targetNodeId;
  public final WebAppInterface bridge;
  public final MainActivity activity;

  public NodeSwitchCoroutine(
    GameNode gameNode,
    String targetNodeId,
    WebAppInterface webAppInterface,
    MainActivity mainActivity,
    Continuation continuation
  ) {
    super(2, continuation);
    node = gameNode;
    this.targetNodeId = targetNodeId;
    bridge = webAppInterface;
    activity = mainActivity;
  }

  @Override
  public final Continuation create(Object scope, Continuation continuation) {
    NodeSwitchCoroutine nodeSwitchCoroutine = new NodeSwitchCoroutine(
      node, targetNodeId, bridge, activity, continuation
    );
    nodeSwitchCoroutine.scope = scope;
    return nodeSwitchCoroutine;
  }

  /**
   * Builds a fresh instance through create and runs its body at once, returning Unit whatever
   * happens inside.
   */
  @Override
  public final Object invoke(Object scope, Object continuation) {
    ((NodeSwitchCoroutine) create(
      scope, (Continuation) continuation
    )).invokeSuspend(Unit.INSTANCE);
    return Unit.INSTANCE;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    Object suspendMarker = CoroutineSingletons.COROUTINE_SUSPENDED;
    ResultKt.throwOnFailure(result);
    CoroutineScope launchScope = (CoroutineScope) this.scope;
    Object kotlinUnit = Unit.INSTANCE;
    GameNode gameNode = node;
    // For example, node id "b" with targetNodeId "a" switches, while "a" against "a" skips the
    // switch yet still reports true to the callbacks; a null node skips it and reports false.
    if (gameNode != null && !Intrinsics.areEqual(gameNode.getId(), targetNodeId)) {
      MainActivity mainActivity = activity;
      try {
        mainActivity.switchNode(
          gameNode.getApiBaseUrl(), gameNode.getWsUrl(), gameNode.getId()
        );
        result = kotlinUnit;
      } catch (Throwable failure) {
        result = ResultKt.createFailure(failure);
      }
      // result now holds Unit on success or a Result.Failure, from which the thrown error is read
      // back.
      Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
      if (error != null) {
        // An error without a message is logged by its simple class name, such as
        // IllegalStateException.
        String message = error.getMessage();
        TunnelLog.log(
          "Network",
          "non-ZalroNo node switch failed: "
            .concat(message == null ? error.getClass().getSimpleName() : message)
        );
      }
    }
    // The list is copied before clearing, so a callback that registers another one during the loop
    // adds it to the emptied list rather than to this batch.
    Iterable callbacks = CollectionsKt.toList(bridge.nonCloudRecoveryCallbacks);
    bridge.nonCloudRecoveryCallbacks.clear();
    bridge.nonCloudRecoveryJob = null;
    Iterator it = callbacks.iterator();
    while (it.hasNext()) {
      Function1 callback = (Function1) it.next();
      try {
        // The argument depends only on the node being non-null, so true is passed even when
        // switchNode failed.
        callback.invoke(gameNode != null);
      } catch (Throwable failure) {
        // A throwing callback is wrapped and discarded so the remaining callbacks still run.
        ResultKt.createFailure(failure);
      }
    }
    return kotlinUnit;
  }
}
