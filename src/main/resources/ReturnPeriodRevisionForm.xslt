<?xml version="1.0" encoding="UTF-8"?>
<!-- Sorts the document from which ReturnBuilderReturnPeriodRevisionForm builds its tree of previously submitted returns
     (Tools > Download Previously Submitted Return), for the returns lodged on their own: return, period, returnRevision, form.
     Read from the application home. Every element is copied with its attributes; siblings are ordered newest
     period first, then newest package and return revision first, then by their sequence numbers, then by name;
     siblings none of these tell apart keep their order. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>
  <xsl:template match="*">
    <xsl:copy>
      <xsl:copy-of select="@*"/>
      <xsl:apply-templates select="*">
        <xsl:sort select="@period" order="descending"/>
        <xsl:sort select="@packageRevisonNum" data-type="number" order="descending"/>
        <xsl:sort select="@retRevisionNum" data-type="number" order="descending"/>
        <xsl:sort select="@seqNumReturn" data-type="number"/>
        <xsl:sort select="@seqNumForm" data-type="number"/>
        <xsl:sort select="@name"/>
      </xsl:apply-templates>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
