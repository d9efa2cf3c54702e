<?xml version="1.0" encoding="UTF-8"?>
<!-- XBRL 2.0 import, step 1 (xbrl.batch20.Import.transform.step1): lists the facts of an XBRL 2.0
     instance with the form and reporting consolidation that their context names, and the rows of
     tables with theirs. Parameter form: the address of the blank return (EciWindowModelXBRL20), kept
     for step 2. The namespaces are those of xbrl.xbrl20.Import.apra.namespace and
     xbrl.xbrl20.Import.apraext.namespace. -->
<xsl:stylesheet version="1.0"
                xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:xbrl="http://www.xbrl.org/2001/instance"
                xmlns:apra="urn:d2a:xbrl20:apra"
                xmlns:apraext="urn:d2a:xbrl20:apraext"
                exclude-result-prefixes="xbrl apra apraext">

  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:param name="form"/>

  <xsl:key name="context" match="xbrl:numericContext | xbrl:nonNumericContext" use="@id"/>

  <xsl:template match="/">
    <facts blank="{$form}">
      <xsl:for-each select="//xbrl:segment/apraext:form[@type != '']">
        <form code="{@code}" consolidation="{../apraext:reportingConsolidation/@code}" type="{@type}"/>
      </xsl:for-each>
      <xsl:apply-templates select="//xbrl:group/apra:*"/>
    </facts>
  </xsl:template>

  <!-- a fact: its item type, its value and the form of its context -->
  <xsl:template match="apra:*[@numericContext or @nonNumericContext]">
    <xsl:variable name="segment" select="key('context', @numericContext | @nonNumericContext)/xbrl:entity/xbrl:segment"/>
    <fact form="{$segment/apraext:form/@code}" consolidation="{$segment/apraext:reportingConsolidation/@code}"
          type="{local-name()}">
      <xsl:value-of select="normalize-space()"/>
    </fact>
  </xsl:template>

  <!-- a table row, named as the table's code: its facts, and the form of their contexts -->
  <xsl:template match="apra:*">
    <xsl:variable name="segment" select="key('context', */@numericContext | */@nonNumericContext)/xbrl:entity/xbrl:segment"/>
    <row table="{local-name()}" form="{$segment/apraext:form/@code}"
         consolidation="{$segment/apraext:reportingConsolidation/@code}">
      <xsl:apply-templates select="apra:*"/>
    </row>
  </xsl:template>
</xsl:stylesheet>
