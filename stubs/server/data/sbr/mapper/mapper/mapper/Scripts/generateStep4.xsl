<?xml version="1.0" encoding="UTF-8"?>
<!-- Stands in for the SBR mapper's scripts (an artefact of the regulator's SBR artefact server): the SBR instance
     of a D2A form. Input: the reverse mapping configuration file (files). Output (instanceURI): an XBRL 2.1
     instance of the form in the D2A return document (d2aFormURI): the reporting taxonomy of the simplified
     mapping (simplifiedMappingFile), the report context for the entity and period and one context per filled
     table row (a member of the table's typed dimension), the units, the header facts from the metadata
     (metadataURI) and one fact per filled item that the mapping maps. Numbers lose their grouping and are
     scaled to units by the form's scale factor. -->
<xsl:stylesheet version="3.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:xs="http://www.w3.org/2001/XMLSchema" xmlns:math="http://www.w3.org/2005/xpath-functions/math"
                xmlns:xbrli="http://www.xbrl.org/2003/instance" xmlns:link="http://www.xbrl.org/2003/linkbase"
                xmlns:xlink="http://www.w3.org/1999/xlink" xmlns:xbrldi="http://xbrl.org/2006/xbrldi"
                xmlns:iso4217="http://www.xbrl.org/2003/iso4217" xmlns:m="urn:d2a:sbr:mapper"
                exclude-result-prefixes="xs math m">
  <xsl:include href="common.xsl"/>
  <xsl:output indent="yes"/>

  <xsl:template match="/files">
    <xsl:variable name="group" select="doc(m:uri(d2aFormURI))/return/form[1]/group[1]"/>
    <xsl:variable name="mapping" select="doc(m:uri(simplifiedMappingFile))/simplifiedMapping"/>
    <xsl:variable name="header" select="doc(m:uri(metadataURI))/metadata/header"/>
    <xsl:variable name="ns" select="string($mapping/@namespace)"/>
    <xsl:variable name="scale" select="xs:integer(($header/@scaleFactor[. != ''], 0)[1])"/>
    <xsl:variable name="decimals" select="xs:integer(($header/@precision[. != ''], 0)[1]) - $scale"/>
    <xsl:variable name="currencyId" select="upper-case(substring-after(($header/@unit[. != ''], 'ISO4217:AUD')[1], ':'))"/>

    <xbrli:xbrl>
      <xsl:namespace name="sbr" select="$ns"/>
      <link:schemaRef xlink:type="simple" xlink:href="{$mapping/@schemaRef}"/>
      <xsl:call-template name="context">
        <xsl:with-param name="id" select="'RP'"/>
        <xsl:with-param name="header" select="$header"/>
      </xsl:call-template>
      <xsl:for-each-group select="$mapping/fact[@table != '']" group-by="@table">
        <xsl:variable name="facts" select="current-group()"/>
        <xsl:for-each select="$group/group[@code = current-grouping-key()]/group[@seq]
            [some $item in item[@code = $facts/@code] satisfies m:value($item) != '']">
          <xsl:call-template name="context">
            <xsl:with-param name="id" select="concat('RP.', $facts[1]/@table, '.', @seq)"/>
            <xsl:with-param name="header" select="$header"/>
            <xsl:with-param name="member" as="element()">
              <xbrldi:typedMember dimension="sbr:{$facts[1]/@dimension}">
                <xsl:element name="sbr:{$facts[1]/@member}" namespace="{$ns}"><xsl:value-of select="@seq"/></xsl:element>
              </xbrldi:typedMember>
            </xsl:with-param>
          </xsl:call-template>
        </xsl:for-each>
      </xsl:for-each-group>
      <xbrli:unit id="{$currencyId}">
        <xbrli:measure>iso4217:<xsl:value-of select="$currencyId"/></xbrli:measure>
      </xbrli:unit>
      <xbrli:unit id="pure">
        <xbrli:measure>xbrli:pure</xbrli:measure>
      </xbrli:unit>

      <xsl:for-each select="$m:header">
        <xsl:variable name="value" select="string($header/@*[local-name() = current()/@attribute])"/>
        <xsl:if test="$value != ''">
          <xsl:element name="sbr:{@element}" namespace="{$ns}">
            <xsl:attribute name="contextRef" select="'RP'"/>
            <xsl:value-of select="$value"/>
          </xsl:element>
        </xsl:if>
      </xsl:for-each>

      <xsl:for-each select="$mapping/fact">
        <xsl:variable name="fact" select="."/>
        <xsl:variable name="items" select="if (@table = '') then $group/item[@code = $fact/@code]
            else $group/group[@code = $fact/@table]/group[@seq]/item[@code = $fact/@code]"/>
        <xsl:for-each select="$items[m:value(.) != '']">
          <xsl:element name="sbr:{$fact/@element}" namespace="{$ns}">
            <xsl:attribute name="contextRef" select="if ($fact/@table = '') then 'RP' else concat('RP.', $fact/@table, '.', ../@seq)"/>
            <xsl:choose>
              <xsl:when test="$fact/@kind = 'text'">
                <xsl:value-of select="m:value(.)"/>
              </xsl:when>
              <xsl:otherwise>
                <xsl:attribute name="unitRef" select="if ($fact/@kind = 'monetary') then $currencyId else 'pure'"/>
                <xsl:attribute name="decimals" select="$decimals"/>
                <xsl:variable name="number" select="xs:decimal(replace(m:value(.), ',', ''))"/>
                <xsl:value-of select="if ($scale = 0) then $number else $number * xs:decimal(math:pow(10, $scale))"/>
              </xsl:otherwise>
            </xsl:choose>
          </xsl:element>
        </xsl:for-each>
      </xsl:for-each>
    </xbrli:xbrl>
  </xsl:template>

  <xsl:template name="context">
    <xsl:param name="id"/>
    <xsl:param name="header"/>
    <xsl:param name="member" as="element()?"/>
    <xbrli:context id="{$id}">
      <xbrli:entity>
        <xbrli:identifier scheme="http://sbr.example/abn"><xsl:value-of select="$header/@abn"/></xbrli:identifier>
      </xbrli:entity>
      <xbrli:period>
        <xbrli:instant><xsl:value-of select="$header/@period"/></xbrli:instant>
      </xbrli:period>
      <xsl:if test="$member">
        <xbrli:scenario><xsl:copy-of select="$member"/></xbrli:scenario>
      </xsl:if>
    </xbrli:context>
  </xsl:template>
</xsl:stylesheet>
