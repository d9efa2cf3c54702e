<?xml version="1.0" encoding="UTF-8"?>
<!-- Stands in for the SBR mapper's scripts (an artefact of the regulator's SBR artefact server): simplifies the
     mapping. Input: a forward or reverse mapping configuration file (files). Joins the form's mapping file
     (mappingURI) with its report content (reportContentURI) into the simplified mapping file
     (simplifiedMappingFile) that the later steps read: one fact per mapped item whose data element the report
     holds, in the report's order, with its kind and, in a table, its dimension. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:m="urn:d2a:sbr:mapper" exclude-result-prefixes="m">
  <xsl:include href="common.xsl"/>
  <xsl:output indent="yes"/>

  <xsl:template match="/files">
    <xsl:variable name="mapping" select="doc(m:uri(mappingURI))/mapping"/>
    <xsl:variable name="content" select="doc(m:uri(reportContentURI))/reportContent"/>
    <xsl:result-document href="{m:uri(simplifiedMappingFile)}" indent="yes">
      <simplifiedMapping form="{$mapping/@form}" version="{$mapping/@version}" namespace="{$content/@namespace}"
                         schemaRef="{$content/@schemaRef}">
        <xsl:for-each select="$content/element">
          <xsl:variable name="element" select="."/>
          <xsl:for-each select="$mapping//item[@element = $element/@name]">
            <fact code="{@code}" type="{@type}" dataType="{@dataType}" element="{@element}" kind="{$element/@kind}"
                  table="{../self::table/@code}" dimension="{../self::table/@dimension}"
                  member="{../self::table/@member}"/>
          </xsl:for-each>
        </xsl:for-each>
      </simplifiedMapping>
    </xsl:result-document>
    <simplified href="{simplifiedMappingFile}"/>
  </xsl:template>
</xsl:stylesheet>
