/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo):
 * calls method <methodName>(EiInfo) of the project's class Service<serviceName> in a Spring transaction.
 */
package com.renrirex.iplat4j.core.service.soa;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.util.ExceptionUtil;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.classreading.SimpleMetadataReaderFactory;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XLocalManager {

  private static final Map<String, Object> services = new ConcurrentHashMap<>();

  public static EiInfo call(EiInfo inInfo) {
    return call(inInfo, TransactionDefinition.PROPAGATION_REQUIRED);
  }

  public static EiInfo callNewTx(EiInfo inInfo) {
    return call(inInfo, TransactionDefinition.PROPAGATION_REQUIRES_NEW);
  }

  public static EiInfo callNoTx(EiInfo inInfo) {
    return call(inInfo, TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
  }

  private static EiInfo call(EiInfo inInfo, int propagation) {
    String serviceName = inInfo.getString(EiConstant.serviceName);
    String methodName = inInfo.getString(EiConstant.methodName);
    try {
      Object service = services.computeIfAbsent(serviceName, XLocalManager::create);
      TransactionTemplate tx = new TransactionTemplate(
          PlatApplicationContext.getApplicationContext().getBean(PlatformTransactionManager.class));
      tx.setPropagationBehavior(propagation);
      return tx.execute(status -> {
        try {
          EiInfo outInfo = (EiInfo) service.getClass().getMethod(methodName, EiInfo.class).invoke(service, inInfo);
          if (status.isRollbackOnly() && outInfo != null && outInfo.getStatus() < 0) {
            status.setRollbackOnly(); // a nested call failed: roll back without failing the commit, keep its answer
          }
          return outInfo;
        } catch (InvocationTargetException e) {
          throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
              : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException("service " + serviceName + "." + methodName + " not found", e);
        }
      });
    } catch (RuntimeException e) {
      EiInfo outInfo = new EiInfo();
      outInfo.setStatus(-1);
      outInfo.setMsg(ExceptionUtil.getRootCauseMessage(e));
      outInfo.setDetailMsg(String.valueOf(e));
      return outInfo;
    }
  }

  /** Finds class Service<serviceName> in the project's or the stand-ins' packages and creates it as a Spring bean. */
  private static Object create(String serviceName) {
    try {
      Resource[] found = new PathMatchingResourcePatternResolver()
          .getResources("classpath*:com/renrirex/**/Service" + serviceName + ".class");
      if (found.length == 0) {
        throw new IllegalStateException("service " + serviceName + " not found");
      }
      String className = new SimpleMetadataReaderFactory().getMetadataReader(found[0]).getClassMetadata().getClassName();
      ApplicationContext context = PlatApplicationContext.getApplicationContext();
      return context.getAutowireCapableBeanFactory().createBean(Class.forName(className));
    } catch (IOException | ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }
}
