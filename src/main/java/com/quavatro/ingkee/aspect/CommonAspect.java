/*
 * Logs page views. After onResume of IngKeeBaseActivity, and after onAttachedToWindow or onResume
 * of IngKeeBaseView, logPageView maps the runtime class of the object to a PvLogConfig entry. It
 * then sends that entry's action without a body. The aspect is a single instance created in the
 * static block and returned by aspectOf().
 */
package com.quavatro.ingkee.aspect;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.model.log.LogReporter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

@Aspect
public class CommonAspect {

    public static CommonAspect instance;
    private static Throwable initError = null;

    static {
        try {
            CommonAspect.createAspect();
        } catch (Throwable e) {
            // Kept so aspectOf() can attach the creation failure as the cause.
            initError = e;
        }
    }

    public static CommonAspect aspectOf() {
        if (null == CommonAspect.instance) {
            throw new NoAspectBoundException("com.quavatro.ingkee.aspect.CommonAspect", initError);
        }
        return CommonAspect.instance;
    }

    private static void createAspect() {
        CommonAspect.instance = new CommonAspect();
    }

    private void logPageView(JoinPoint joinPoint) {
        Object target = joinPoint.getTarget();

        if (null != target) {
            String targetCName = target.getClass().getName();
            MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
            String className = methodSignature.getDeclaringType().getName();
            String methodName = methodSignature.getName();
            InKeLog.logInfo("CommonAspect", "pvLog:signatureCName:" + className + "|targetCName:" + targetCName + "|methodName:" + methodName);

            // Logs only when the method that ran is declared in a class other than the target's
            // runtime class, such as the base onResume reached from a HomeHallHotView; a join
            // point whose declaring class is the target class itself is skipped. The lookup uses
            // the runtime class name, e.g. HomeHallHotView yields action 00312100.
            if (!targetCName.equals(className)) {
                PvLogConfig cc = PvLogConfig.fromKey(targetCName);
                if (null != cc && cc.enable()) {
                    String action = cc.getAction();		    	
                    LogReporter.getInstance().sendLogWithoutBody(action);
                }
            }
        }
    }

    @After("execution(* com.quavatro.ingkee.ui.base.IngKeeBaseActivity.onResume(..))")
    public void onResumeActivity(JoinPoint joinPoint) {
        this.logPageView(joinPoint);
    }

    @After("execution(* com.quavatro.ingkee.ui.base.IngKeeBaseView.onAttachedToWindow(..))")
    public void onAttachWindow(JoinPoint joinPoint) {
        this.logPageView(joinPoint);
    }

    @After("execution(* com.quavatro.ingkee.ui.base.IngKeeBaseView.onResume(..))")
    public void onResumeView(JoinPoint joinPoint) {
        this.logPageView(joinPoint);
    }

}
