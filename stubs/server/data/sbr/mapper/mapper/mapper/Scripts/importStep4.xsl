<?xml version="1.0" encoding="UTF-8"?>
<!-- Stands in for the SBR mapper's scripts (an artefact of the regulator's SBR artefact server): denormalises an
     SBR instance. Input: the forward mapping configuration file (files). Output (denormURI): the report header
     from the metadata (metadataURI), then each fact of the instance (instanceURI) that the simplified mapping
     (simplifiedMappingFile) maps, as the D2A item it fills: code, type, data type, and in a table the table and
     row (the member of the fact's context in the table's dimension). -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:xbrli="http://www.xbrl.org/2003/instance" xmlns:m="urn:d2a:sbr:mapper"
                exclude-result-prefixes="xbrli m">
  <xsl:include href="common.xsl"/>
  <xsl:output indent="yes"/>

  <xsl:template match="/files">
    <xsl:variable name="instance" select="doc(m:uri(instanceURI))/xbrli:xbrl"/>
    <xsl:variable name="mapping" select="doc(m:uri(simplifiedMappingFile))/simplifiedMapping"/>
    <xsl:variable name="metadata" select="doc(m:uri(metadataURI))/metadata"/>
    <denorm form="{$mapping/@form}" version="{$mapping/@version}">
      <xsl:copy-of select="$metadata/header/@*"/>
      <xsl:for-each select="$instance/*[namespace-uri() = $mapping/@namespace]">
        <xsl:variable name="context" select="$metadata/context[@id = current()/@contextRef]"/>
        <xsl:variable name="fact" select="$mapping/fact[@element = local-name(current())][@dimension = $context/@dimension]"/>
        <xsl:if test="$fact">
          <fact code="{$fact/@code}" type="{$fact/@type}" dataType="{$fact/@dataType}" table="{$fact/@table}"
                row="{$context/@member}">
            <xsl:value-of select="normalize-space(.)"/>
          </fact>
        </xsl:if>
      </xsl:for-each>
    </denorm>
  </xsl:template>
</xsl:stylesheet>
