/*
 * Mutable evaluation settings; missing data fails evaluation unless this is turned off.
 */
package au.gov.jalritia.stats.business.dv.processor;

public class EvaluationOptions {
  
  /**
   * Shared instance, so calling a setter on it changes it for every user.
   */
  public static final EvaluationOptions DEFAULT = new EvaluationOptions();
  
  private boolean failOnMissingData = true;
  
  public boolean failOnMissingData(){
    return failOnMissingData;
  }
  
  /**
   * Returns this so calls can be chained.
   */
  public EvaluationOptions setFailOnMissingData(boolean failOnMissingData){
    this.failOnMissingData = failOnMissingData;
    return this;
  }
  
}
