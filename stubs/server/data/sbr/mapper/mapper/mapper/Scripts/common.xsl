<?xml version="1.0" encoding="UTF-8"?>
<!-- Stands in for the SBR mapper's scripts (an artefact of the regulator's SBR artefact server): what the steps
     share. Included by the step scripts. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:xs="http://www.w3.org/2001/XMLSchema" xmlns:m="urn:d2a:sbr:mapper"
                exclude-result-prefixes="xs m">

  <!-- The URI of a file named in a mapping configuration file (a path of this system) -->
  <xsl:function name="m:uri" as="xs:string">
    <xsl:param name="path" as="xs:string"/>
    <xsl:variable name="slashed" select="translate($path, '\', '/')"/>
    <xsl:sequence select="iri-to-uri(concat('file:', if (starts-with($slashed, '/')) then '' else '/', $slashed))"/>
  </xsl:function>

  <!-- The value of a D2A item: its own text, without its derivation or validations -->
  <xsl:function name="m:value" as="xs:string">
    <xsl:param name="item" as="element()?"/>
    <xsl:sequence select="normalize-space(string-join($item/text(), ''))"/>
  </xsl:function>

  <!-- The header of a report, as both metadata steps write it: attribute name, SBR data element -->
  <xsl:variable name="m:header" as="element()*">
    <header attribute="reportType" element="Report.Type.Code"/>
    <header attribute="reportVersion" element="Report.Version.Text"/>
    <header attribute="period" element="Period.End.Date"/>
    <header attribute="returnId" element="Lodgment.ReturnIdentifier.Code"/>
    <header attribute="returnVersion" element="Lodgment.ReturnVersion.Number"/>
    <header attribute="returnName" element="Lodgment.ReturnName.Text"/>
    <header attribute="consolidationType" element="Miscellaneous.ReportingConsolidationType.Code"/>
    <header attribute="consolidationId" element="Miscellaneous.ReportingConsolidationIdentifier.Code"/>
    <header attribute="consolidationName" element="Miscellaneous.ReportingConsolidationName.Text"/>
  </xsl:variable>
</xsl:stylesheet>
