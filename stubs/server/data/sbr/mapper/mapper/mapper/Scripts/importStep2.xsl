<?xml version="1.0" encoding="UTF-8"?>
<!-- Stands in for the SBR mapper's scripts (an artefact of the regulator's SBR artefact server): the metadata of
     an SBR instance. Input: the instance. Output (the metadata file): the report header (ABN from the context of
     Report.Type.Code, the header facts, the entity's name), and each context with its ABN, period and typed
     dimension member, and each unit. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:xbrli="http://www.xbrl.org/2003/instance" xmlns:xbrldi="http://xbrl.org/2006/xbrldi"
                xmlns:m="urn:d2a:sbr:mapper" exclude-result-prefixes="xbrli xbrldi m">
  <xsl:include href="common.xsl"/>
  <xsl:output indent="yes"/>

  <xsl:template match="/xbrli:xbrl">
    <xsl:variable name="facts" select="*"/>
    <xsl:variable name="type" select="*[local-name() = 'Report.Type.Code'][1]"/>
    <metadata>
      <header abn="{normalize-space(xbrli:context[@id = $type/@contextRef]/xbrli:entity/xbrli:identifier)}"
              entityName="{normalize-space(*[local-name() = 'OrganisationName.Text'][1])}">
        <xsl:for-each select="$m:header">
          <xsl:attribute name="{@attribute}" select="normalize-space($facts[local-name() = current()/@element][1])"/>
        </xsl:for-each>
      </header>
      <xsl:for-each select="xbrli:context">
        <xsl:variable name="member" select="(xbrli:scenario, xbrli:entity/xbrli:segment)/xbrldi:typedMember[1]"/>
        <context id="{@id}" abn="{normalize-space(xbrli:entity/xbrli:identifier)}"
                 period="{(xbrli:period/xbrli:instant, xbrli:period/xbrli:endDate)[1]}"
                 dimension="{substring-after($member/@dimension, ':')}" member="{normalize-space($member)}"/>
      </xsl:for-each>
      <xsl:for-each select="xbrli:unit">
        <unit id="{@id}" measure="{string-join(xbrli:measure, ' ')}"/>
      </xsl:for-each>
    </metadata>
  </xsl:template>
</xsl:stylesheet>
