<?xml version="1.0" encoding="UTF-8"?>
<!-- XBRL 2.0 import, step 2 (xbrl.batch20.Import.transform.step2): fills the blank return that step 1
     names with step 1's facts. A form item takes the fact of its XBRL type for its form and reporting
     consolidation (derived items keep their derivation); a table takes the rows step 1 lists for it,
     each built on the blank's first row; a form takes the submission type its contexts name. Rules,
     derivations and comments are written as CDATA, as the forms read them. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:output method="xml" encoding="UTF-8" cdata-section-elements="validation derivation comment"/>

  <xsl:variable name="facts" select="/facts"/>

  <xsl:template match="/">
    <xsl:apply-templates select="document(string(facts/@blank))/return"/>
  </xsl:template>

  <xsl:template match="@* | node()">
    <xsl:copy>
      <xsl:apply-templates select="@* | node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="form/@formType">
    <xsl:variable name="type" select="$facts/form[@code = current()/../@code]
        [@consolidation = current()/../group/@reportingConsolidationID]/@type"/>
    <xsl:attribute name="formType">
      <xsl:choose>
        <xsl:when test="$type"><xsl:value-of select="$type"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="."/></xsl:otherwise>
      </xsl:choose>
    </xsl:attribute>
  </xsl:template>

  <xsl:template match="item[@type][not(derivation)][not(ancestor::group[@code])]">
    <xsl:variable name="fact" select="$facts/fact[@type = current()/@type][@form = current()/ancestor::form/@code]
        [@consolidation = current()/ancestor::group[@reportingConsolidationID]/@reportingConsolidationID]"/>
    <xsl:copy>
      <xsl:copy-of select="@*"/>
      <xsl:choose>
        <xsl:when test="$fact">
          <xsl:value-of select="$fact"/>
          <xsl:apply-templates select="*"/>
        </xsl:when>
        <xsl:otherwise>
          <xsl:apply-templates select="node()"/>
        </xsl:otherwise>
      </xsl:choose>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="group[@code]">
    <xsl:variable name="rows" select="$facts/row[@table = current()/@code][@form = current()/ancestor::form/@code]
        [@consolidation = current()/ancestor::group[@reportingConsolidationID]/@reportingConsolidationID]"/>
    <xsl:variable name="blankRow" select="group[1]"/>
    <xsl:copy>
      <xsl:copy-of select="@*"/>
      <xsl:choose>
        <xsl:when test="$rows">
          <xsl:for-each select="$rows">
            <xsl:variable name="row" select="."/>
            <group seq="{position()}">
              <xsl:for-each select="$blankRow/item">
                <xsl:copy>
                  <xsl:copy-of select="@*"/>
                  <xsl:value-of select="$row/fact[@type = current()/@type]"/>
                  <xsl:copy-of select="*"/>
                </xsl:copy>
              </xsl:for-each>
            </group>
          </xsl:for-each>
        </xsl:when>
        <xsl:otherwise>
          <xsl:apply-templates select="node()"/>
        </xsl:otherwise>
      </xsl:choose>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
