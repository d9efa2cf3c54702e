<?xml version="1.0" encoding="UTF-8"?>
<!-- Stands in for the SBR mapper's scripts (an artefact of the regulator's SBR artefact server): the D2A return
     of a denormalised instance. Input: the forward mapping configuration file (files). Output (outputURI): a
     D2A return document holding the one form, its items and table rows filled from the facts of the
     denormalised instance (denormURI); the return's and form's names, the entity's name and the reporting
     consolidation come from the entity's form list (formListURI) where it lists the return, else from the
     header. Values are in units (scaleFactor 0); the form scales them to its own scale factor. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:xs="http://www.w3.org/2001/XMLSchema" xmlns:m="urn:d2a:sbr:mapper"
                exclude-result-prefixes="xs m">
  <xsl:include href="common.xsl"/>
  <xsl:output indent="yes"/>

  <xsl:template match="/files">
    <xsl:variable name="denorm" select="doc(m:uri(denormURI))/denorm"/>
    <xsl:variable name="formList" select="doc(m:uri(formListURI))"/>
    <xsl:variable name="party" select="$formList//partyReturnList[@ABN = $denorm/@abn]"/>
    <xsl:variable name="return" select="$party//return[@returnId = $denorm/@returnId][@version = $denorm/@returnVersion][1]"/>
    <xsl:variable name="form" select="($return/period[@period = $denorm/@period]/form[@code = $denorm/@form]
        [@version = $denorm/@version][@reportingConsolidationID = $denorm/@consolidationId
        or @reportingConsolidation = $denorm/@consolidationName])[1]"/>
    <return returnId="{$denorm/@returnId}" name="{($return/@name, $denorm/@returnName)[1]}"
            version="{$denorm/@returnVersion}" period="{$denorm/@period}" entity="{$denorm/@abn}"
            entityName="{($party/@entityName, $denorm/@entityName)[1]}" packageId="">
      <form code="{$denorm/@form}" name="{$form/@name}" version="{$denorm/@version}" formType="actual"
            d2aImportSource="xbrl2.1">
        <group reportingConsolidationID="{($form/@reportingConsolidationID, $denorm/@consolidationId)[1]}"
               reportingConsolidation="{($form/@reportingConsolidation, $denorm/@consolidationName)[1]}"
               reportingConsolidationType="{$denorm/@consolidationType}" reportingSub="" scaleFactor="0"
               precision="{($form/@precision, '0')[1]}">
          <xsl:apply-templates select="$denorm/fact[@table = '']"/>
          <xsl:for-each-group select="$denorm/fact[@table != '']" group-by="@table">
            <group code="{current-grouping-key()}">
              <xsl:for-each-group select="current-group()" group-by="@row">
                <xsl:sort select="xs:integer(current-grouping-key())"/>
                <group seq="{position()}">
                  <xsl:apply-templates select="current-group()"/>
                </group>
              </xsl:for-each-group>
            </group>
          </xsl:for-each-group>
        </group>
      </form>
    </return>
  </xsl:template>

  <xsl:template match="fact">
    <item code="{@code}" type="{@type}" data_type="{@dataType}">
      <xsl:value-of select="."/>
    </item>
  </xsl:template>
</xsl:stylesheet>
