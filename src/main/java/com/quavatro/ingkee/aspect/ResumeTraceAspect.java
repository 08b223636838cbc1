/*
 * AspectJ advice that runs after LoginActivity.onResume returns. It reports a page view through
 * LogReporter, with no body, when PvLogConfig maps the activity's class name to an enabled config.
 * The single instance is built in the static block and returned by aspectOf.
 */
package com.quavatro.ingkee.aspect;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.model.log.LogReporter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;

/**
 * Sends the page-view log of a page that traces its own onResume (the login page), keyed by the
 * page's class in PvLogConfig.
 */
@Aspect
public class ResumeTraceAspect {

    public static ResumeTraceAspect instance;
    private static Throwable initError = null;

    static {
        // A failure while building the instance is kept, so aspectOf can raise
        // NoAspectBoundException with the real cause attached.
        try {
            instance = new ResumeTraceAspect();
        } catch (Throwable e) {
            initError = e;
        }
    }

    public static ResumeTraceAspect aspectOf() {
        if (null == instance) {
            throw new NoAspectBoundException("com.quavatro.ingkee.aspect.ResumeTraceAspect", initError);
        }
        return instance;
    }

    @After("execution(* com.quavatro.ingkee.v1.ui.activity.login.LoginActivity.onResume(..))")
    public void afterResume(JoinPoint joinPoint) {
        Object target = joinPoint.getTarget();
        if (null == target) {
            return;
        }
        // The lookup uses the runtime class name, so a subclass of LoginActivity is looked up
        // under its own name, not under LoginActivity's.
        PvLogConfig cc = PvLogConfig.fromKey(target.getClass().getName());
        InKeLog.logInfo("ResumeTraceAspect", "afterResume:" + target.getClass().getName() + " config:" + cc);
        if (null != cc && cc.enable()) {
            LogReporter.getInstance().sendLogWithoutBody(cc.getAction());
        }
    }
}
