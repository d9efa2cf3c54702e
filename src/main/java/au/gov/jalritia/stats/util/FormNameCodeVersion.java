/*
 * Value holder for a form's name, code, version and optional consolidation id, used where forms
 * must be compared or hashed. Equality and hashing both use code, version and consolidationId but
 * ignore name, so two entries that differ only in name are equal.
 */
package au.gov.jalritia.stats.util;

import java.io.Serializable;

public class FormNameCodeVersion implements Serializable
{
  private static final long serialVersionUID = 1L;
  public String name, code;
  public int version;
  public Long consolidationId;

  public FormNameCodeVersion(String name, String code, int version)
  {
    this.name = name;
    this.code = code;
    this.version = version;
  }

  public FormNameCodeVersion(String name, String code, int version, Long consolidationId)
  {
    this.name = name;
    this.code = code;
    this.version = version;
    this.consolidationId = consolidationId;
  }

  /**
   * code must be non-null. With a consolidation id the sum is taken in long arithmetic and then
   * cast to int; for example, code hash 100, version 2 and id 7 give 109. Changing code, version
   * or consolidationId through the setters while the object is in a hash set changes this value.
   */
  @Override
  public int hashCode()
  {
    int result = 0;
    if(consolidationId == null)
    {
      result = code.hashCode() + version;
    }
    else
    {
      result = (int) (code.hashCode() + version + consolidationId);
    }
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if(obj == this)
    {
      return true;
    }
    if(obj != null && obj instanceof FormNameCodeVersion)
    {
      FormNameCodeVersion ncv = (FormNameCodeVersion) obj;
      if(ncv.version == this.version && ncv.code.equals(code))
      {
        // The consolidation ids must both be null or be equal; a null id on one side and a
        // non-null id on the other gives false.
        if(ncv.consolidationId != null)
        {
          return ncv.consolidationId.equals(consolidationId);
        }
        else if(consolidationId == null)
        {
          return true;
        }
      }
    }
    return false;
  }

  public String toString()
  {
    return "FormNameCodeVersion [name=" + name + ", code=" + code + ", version=" + version + ", consolidationId=" + consolidationId + "]";
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getCode()
  {
    return code;
  }

  public void setCode(String code)
  {
    this.code = code;
  }

  public int getVersion()
  {
    return version;
  }

  public void setVersion(int version)
  {
    this.version = version;
  }

  public Long getConsolidationId()
  {
    return consolidationId;
  }

  public void setConsolidationId(Long consolidationId)
  {
    this.consolidationId = consolidationId;
  }

}
