<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>OWL</title>
<style>table{border-collapse:collapse}th,td{border:1px solid silver;padding:1px 4px;font-size:12px;text-align:left;vertical-align:top}tbody tr:hover{background:lightyellow;cursor:pointer}form{margin:4px 0}.work,.offwork{display:inline-block;box-sizing:border-box;height:70px;border:1px solid silver;vertical-align:top;overflow:auto;font-size:12px}.offwork{background:whitesmoke}</style>
</head>
<body>
<script>
${jsContent}
</script>
</body>
</html>
