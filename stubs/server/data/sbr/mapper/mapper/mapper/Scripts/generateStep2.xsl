<?xml version="1.0" encoding="UTF-8"?>
<!-- Stands in for the SBR mapper's scripts (an artefact of the regulator's SBR artefact server): the metadata of
     a D2A form. Input: a D2A return document holding the form. Output (the metadata file): the report header as
     the import's metadata has it, and the form's scale factor, precision and currency. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output indent="yes"/>

  <xsl:template match="/return">
    <xsl:variable name="group" select="form[1]/group[1]"/>
    <metadata>
      <header abn="{@entity}" entityName="{@entityName}" reportType="{form[1]/@code}" reportVersion="{form[1]/@version}"
              period="{@period}" returnId="{@returnId}" returnVersion="{@version}" returnName="{@name}"
              consolidationType="{$group/@reportingConsolidationType}"
              consolidationId="{$group/@reportingConsolidationID}"
              consolidationName="{$group/@reportingConsolidation}" scaleFactor="{$group/@scaleFactor}"
              precision="{$group/@precision}" unit="{$group/@unit}"/>
    </metadata>
  </xsl:template>
</xsl:stylesheet>
