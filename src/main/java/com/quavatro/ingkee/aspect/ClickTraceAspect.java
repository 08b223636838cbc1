/*
 * Runs after methods or constructors matched by the click-trace pointcuts, looks up the clicked
 * View in ClickLogConfig and sends the matching action and body through LogReporter. A single
 * instance is created in the static block and served by aspectOf().
 */
package com.quavatro.ingkee.aspect;

import android.view.View;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.model.log.LogReporter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

@Aspect
public class ClickTraceAspect {

    public static ClickTraceAspect instance;
    private static Throwable initError = null;

    static {
        try {
            ClickTraceAspect.createAspect();
        } catch (Throwable e) {
            // A creation failure is kept so aspectOf() can report it as the cause of
            // NoAspectBoundException.
            initError = e;
        }
    }

    public static ClickTraceAspect aspectOf() {
        if (null == ClickTraceAspect.instance) {
            throw new NoAspectBoundException("com.quavatro.ingkee.aspect.ClickTraceAspect", initError);
        }
        return ClickTraceAspect.instance;
    }

    private static void createAspect() {
        ClickTraceAspect.instance = new ClickTraceAspect();
    }

    @After("methodAnnotatedWithClickTrace() || constructorAnnotatedClickTrace()")
    public void onClickTraced(JoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        // Uses the class that declares the advised method, not the runtime class, so a
        // ClickLogConfig key must name the declaring class.
        String className = methodSignature.getDeclaringType().getName();
        InKeLog.logInfo("CommonAspect", "weaveJoinPoint:className:" + className);
        Object[] args = joinPoint.getArgs();
        
        // Only a View passed as the first argument is traced; its id joined to the class name
        // forms the key.
        if (null != args && args.length >= 1 && args[0] instanceof View) {
            View v = (View) args[0];

            ClickLogConfig cc = ClickLogConfig.fromKey(className + v.getId());
            if (null != cc && cc.enable()) {
                String action = cc.getAction();
                String body = cc.getBody();
    		            	
                LogReporter.getInstance().sendLog(action, body);
            }
        }
    }

}
